package app.sdk.core.module.logic;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.core.common.util.PreferenceHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;

/**
 * Saved accounts (newest first) and the auto-login account, kept as JSON strings in
 * auto_login_file. Entries are {email, password, login_type, username}.
 */
public class AutoLoginLogic {
    /**
     * Index 0 email, 1 Facebook, 2 guest, 3 Google.
     */
    public static String[] loginTypes = {"login", "facebook", "tourist", "google"};

    public String fileName = "auto_login_file";
    public String loginDataKey = "loginData";
    public String autoLoginKey = "autoLogin";

    /**
     * {"loginData":[...]}, always with the "loginData" array.
     */
    public JsonObject getLoginData(Context context) {
        String str = PreferenceHelper.getInstance().getString(fileName, loginDataKey, context);
        JsonArray array = TextUtils.isEmpty(str) ? new JsonArray() : JsonParser.parseString(str).getAsJsonArray();
        JsonObject obj = new JsonObject();
        obj.add(loginDataKey, array);
        return obj;
    }

    /**
     * Puts the account at the front of the list (replacing one with the same email) and makes it
     * the auto-login account.
     */
    public void saveAutoLogin(Context context, String email, String password, String loginType, String username) {
        JsonObject entry = new JsonObject();
        entry.addProperty("email", email);
        entry.addProperty("password", password);
        entry.addProperty("login_type", loginType);
        entry.addProperty("username", username);

        JsonArray list = new JsonArray();
        list.add(entry);
        list.addAll(without(context, email));
        PreferenceHelper.getInstance().put(fileName, loginDataKey, list.toString(), context);
        PreferenceHelper.getInstance().put(fileName, autoLoginKey, entry.toString(), context);
    }

    /**
     * The auto-login entry, or null when there is none.
     */
    public JsonObject getAutoLogin(Context context) {
        String str = PreferenceHelper.getInstance().getString(fileName, autoLoginKey, context);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return JsonParser.parseString(str).getAsJsonObject();
    }

    /**
     * No auto-login account any more; the list stays.
     */
    public void clearAutoLogin(Context context) {
        PreferenceHelper.getInstance().put(fileName, autoLoginKey, "", context);
    }

    public void removeLoginData(Context context, String email) {
        PreferenceHelper.getInstance().put(fileName, loginDataKey, without(context, email).toString(), context);
    }

    /**
     * Stores a new (md5) password for the auto-login account.
     */
    public void setPsd(String psd) {
        Context context = SPGameSdk.GAME_SDK.getContext();
        JsonObject auto = getAutoLogin(context);
        if (auto == null) {
            return;
        }
        saveAutoLogin(context, emailOf(auto), psd, stringOf(auto, "login_type"), stringOf(auto, "username"));
    }

    /**
     * The saved accounts but the one with this email.
     */
    private JsonArray without(Context context, String email) {
        JsonArray list = new JsonArray();
        for (JsonElement e : getLoginData(context).getAsJsonArray(loginDataKey)) {
            if (!TextUtils.equals(email, emailOf(e))) {
                list.add(e);
            }
        }
        return list;
    }

    private String emailOf(JsonElement e) {
        return stringOf(e.getAsJsonObject(), "email");
    }

    private String stringOf(JsonObject obj, String key) {
        JsonElement v = obj.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }
}
