/*
 * One shared Gson instance, which is thread-safe, used both for serializing and for parsing into a
 * given class.
 */
package app.sdk.core.common.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
