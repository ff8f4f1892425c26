/*
 * A single instance that reads and writes typed values in a named SharedPreferences file. Each
 * call looks the file up again through the given context. Writes go through apply, so they are
 * visible in memory at once and reach disk later. Missing keys read as "", 0 and 0L.
 */
package app.sdk.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences by file name (MODE_PRIVATE).
 */
public class PreferenceHelper {
    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(String file, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void put(String file, String key, String value, Context context) {
        // After apply, a read of this key sees the new value straight away, even before the disk
        // write finishes.
        prefs(file, context).edit().putString(key, value).apply();
    }

    public void put(String file, String key, int value, Context context) {
        prefs(file, context).edit().putInt(key, value).apply();
    }

    public void put(String file, String key, long value, Context context) {
        prefs(file, context).edit().putLong(key, value).apply();
    }

    public void put(String file, String key, boolean value, Context context) {
        prefs(file, context).edit().putBoolean(key, value).apply();
    }

    public String getString(String file, String key, Context context) {
        // A missing key and a stored empty string both return "". Reading a key stored under
        // another type throws ClassCastException.
        return prefs(file, context).getString(key, "");
    }

    public int getInt(String file, String key, Context context) {
        return prefs(file, context).getInt(key, 0);
    }

    public long getLong(String file, String key, Context context) {
        return prefs(file, context).getLong(key, 0);
    }

    public Map<String, Object> getAll(String file, Context context) {
        // The map from getAll must not be changed, so a HashMap copy that the caller may change is
        // returned instead.
        return new HashMap<>(prefs(file, context).getAll());
    }

    public void clear(String file, Context context) {
        // Removes every key in this file.
        prefs(file, context).edit().clear().apply();
    }
}
