/*
 * Stores and reads the SDK's login state in three named preference files through the
 * PreferenceHelper singleton. The token file holds init results, login tokens, account data and
 * arbitrary keys; the register file holds the pop-up counters; the Facebook file holds third-party
 * tokens and can be wiped at once. saveInitData and saveLoginInfo are the bulk writers called
 * after the init and login responses, and the getters read those same keys back. The device uid is
 * also mirrored to a file, so getDeviceUid can recover it when its preference entry is empty.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.core.common.util.FileUtils;
import app.sdk.core.common.util.JsonUtils;
import app.sdk.core.common.util.PreferenceHelper;
import app.sdk.core.common.util.RegisterKeys;

import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;

import java.io.File;
import java.util.Map;

/**
 * 用户数据存储，DataSource
 *
 */

public class LoginStore {
    /**
     * Main preference file name; every key below is stored here unless a method names
     * registerFileName or facebookLoginFileName instead.
     */
    public String tokenFileName = "token_file";

    public String accessTokenKey = "access_token_key";
    public String loginTokenKey = "login_token";
    public String userUuidKey = "useruuid_key";
    public String deviceUidKey = "device_uid";
    public String accountTypeKey = "account_type";
    public String usernameKey = "username_key";
    public String emailKey = "email_key";

    public String accessTokenTypeKey = "access_token_type_key";
    public String initDataKey = "initdata_key";
    public String fcmTokenKey = "fcmToken_key";

    public String loginFacebookKey = "login_facebook_key";
    public String loginTouristKey = "login_tourist_key";

    public String stateKey = "state_key";
    public String defrayKey = "defray_key";
    public String shareLinkKey = "share_link";

    public String registerDayKey = "register_day";
    public String registerIntervalKey = "register_interval";
    public String registerFileName = "register_file";
    public String registerLastTimeKey = "register_lastTime";
    public String registerNumberKey = "register_number";

    public String userLevelStatusKey = "user_level_status";

    public String googleLoginKey = "google_login_key";
    public String loginGoogleKey = "login_google_key";

    /**
     * Static so SocialLoginHelper can name these keys without an instance; their values are
     * written through saveFileValue, so they live in facebookLoginFileName, not in the token file.
     */
    public static String facebookUserIdKey = "facebook_userid_key";
    public static String facebookBsTokenKey = "facebook_bs_token_key";
    public static String facebookTokenKey = "facebook_token_key";
    public String facebookLoginFileName = "facebook_lg_tk_file";

    public LoginStore() {

    }

    /**
     * 保存InitData
     */
    public void saveInitData(Context context, String token, InitBean initData) {

        // initData and its uid must be non-null, since the uid is read here and turned into bytes
        // below; each put overwrites the earlier value for that key.
        PreferenceHelper.getInstance().put(tokenFileName, accessTokenKey, token, context);
        PreferenceHelper.getInstance().put(tokenFileName, deviceUidKey, initData.getUid(), context);
        // The three login-way flags are written only when the bean carries them; otherwise the
        // values from an earlier init stay in place.
        if (initData.getLogin_way() != null) {
            PreferenceHelper.getInstance().put(tokenFileName, loginFacebookKey, initData.getLogin_way().getFacebook(), context);
            PreferenceHelper.getInstance().put(tokenFileName, loginTouristKey, initData.getLogin_way().getTourist(), context);
            PreferenceHelper.getInstance().put(tokenFileName, loginGoogleKey, initData.getLogin_way().getGoogle(), context);
        }
        PreferenceHelper.getInstance().put(tokenFileName, googleLoginKey, initData.getGoogle_key(), context);
        // Literal key shared with getLogOnKey; both must spell it the same way.
        PreferenceHelper.getInstance().put(tokenFileName, "logOnKey", initData.getLog_on(), context);
        //第1充分频率弹窗次数
        saveRegisterNumber(context, initData.getFlush_num());
        //注册间隔天数
        saveRegisterInterval(context, initData.getFlush_time());

        // The state is stored both as its own entry and inside the JSON copy below.
        PreferenceHelper.getInstance().put(tokenFileName, stateKey, initData.getState(), context);

        // Whole bean as JSON, which getInitData parses back; saveInitBean rewrites only this one
        // entry.
        PreferenceHelper.getInstance().put(tokenFileName, initDataKey, JsonUtils.toJson(initData), context);
        PreferenceHelper.getInstance().put(tokenFileName, defrayKey, initData.getDefray_key(), context);
        PreferenceHelper.getInstance().put(tokenFileName, userLevelStatusKey, initData.getUser_level_status(), context);

        // Mirrors the uid into a file named info_uid under playkit/data/<package>; getDeviceUid
        // reads the same relative path under FileUtils.getRootPath() when the preference is empty.
        FileUtils.writeFile(context, initData.getUid().getBytes(), "playkit/data/" + context.getPackageName(), "info_uid");


    }

    /**
     * 保存email到email_key
     */
    public void saveEmail(Context context, String email) {
        PreferenceHelper.getInstance().put(tokenFileName, emailKey, email, context);
    }

    /**
     * 清除access_token
     */
    public void clearAccessToken(Context context) {
        // Clears by storing an empty string rather than removing the key, so getAccessToken
        // afterwards returns "".
        PreferenceHelper.getInstance().put(tokenFileName, accessTokenKey, "", context);
    }

    /**
     * 保存login_code
     */
    public void saveLoginCode(Context context, String loginCode) {
        // Literal key, matched by getLoginCode.
        PreferenceHelper.getInstance().put(tokenFileName, "login_code", loginCode, context);
    }

    /**
     * 获取account_type
     */
    public int getAccountType(Context context) {
        // Without a helper instance there is nothing to read, so 0 is reported.
        if (PreferenceHelper.getInstance() == null) {
            return 0;
        }
        return PreferenceHelper.getInstance().getInt(tokenFileName, accountTypeKey, context);
    }


    /**
     * 获取用户账号(email)
     */
    public String getEmail(Context context) {
        if (PreferenceHelper.getInstance() == null){
            return "";
        }
        // Email is written by saveEmail, which saveLoginInfo calls on each login.
        return PreferenceHelper.getInstance().getString(tokenFileName, emailKey, context);
    }

    public String getUserName(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, usernameKey, context);
    }

    /**
     * 保存login_token
     */
    public void saveLoginToken(Context context, String loginToken) {
        PreferenceHelper.getInstance().put(tokenFileName, loginTokenKey, loginToken, context);
    }

    /**
     * 获取支付通道
     */
    public String getDefrayKey(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, defrayKey, context);
    }

    /**
     * Returns every entry of the Facebook file, that is, whatever saveFileValue wrote: token, user
     * id and business token.
     */
    public Map<String, Object> getFacebookLoginInfo(Context context) {
        return PreferenceHelper.getInstance().getAll(facebookLoginFileName, context);
    }

    public String getFacebookBsToken(Context context) {
        return PreferenceHelper.getInstance().getString(facebookLoginFileName, facebookBsTokenKey, context);
    }

    public String getFcmToken(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, fcmTokenKey, context);
    }

    public String getGoogleAccessToken(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, googleLoginKey, context);
    }

    public int getRegisterInterval(Context context) {
        return PreferenceHelper.getInstance().getInt(registerFileName, registerIntervalKey, context);
    }


    /**
     * Never returns null: a null context, a missing or empty JSON string, or a parse that yields
     * null all end in a freshly built InitBean with its default fields.
     */
    public InitBean getInitData(Context context) {

        InitBean initData = null;

        if (context != null) {
            String json = PreferenceHelper.getInstance().getString(tokenFileName, initDataKey, context);
            if (!TextUtils.isEmpty(json)){
                initData = JsonUtils.fromJson(json, InitBean.class);
            }
        }
        if (initData == null){
            initData = new InitBean();
        }

        return initData;
    }

    /**
     * 获取init状态
     */
    public int getInitStatus(Context context) {
        if (context == null) {
            return 0;
        }
        // Read from the literal key that saveLoginInfo fills from the login response; with a null
        // context the result is 0.
        return PreferenceHelper.getInstance().getInt(tokenFileName, "init_status_key", context);
    }

    /**
     * 获取logOnKey
     */
    public String getLogOnKey(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, "logOnKey", context);
    }

    /**
     * 获取login_code
     */
    public String getLoginCode(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, "login_code", context);
    }

    public int getFacebookLoginType(Context context) {
        return PreferenceHelper.getInstance().getInt(tokenFileName, loginFacebookKey, context);
    }

    public int getGoogleLoginType(Context context) {
        return PreferenceHelper.getInstance().getInt(tokenFileName, loginGoogleKey, context);
    }

    public String getLoginToken(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, loginTokenKey, context);
    }

    public int getTouristLoginType(Context context) {
        return PreferenceHelper.getInstance().getInt(tokenFileName, loginTouristKey, context);
    }

    public long getRegisterLastTime(Context context) {
        return PreferenceHelper.getInstance().getLong(registerFileName, registerLastTimeKey, context);
    }

    public int getRegisterDay(Context context) {
        // Uses RegisterKeys.dayKey() rather than the registerDayKey field; saveRegisterDay uses
        // the same call, so the two stay paired.
        return PreferenceHelper.getInstance().getInt(registerFileName, RegisterKeys.dayKey(), context);
    }

    public String getShareLink(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, shareLinkKey, context);
    }

    public int getUserLevelStatus(Context context) {
        return PreferenceHelper.getInstance().getInt(tokenFileName, userLevelStatusKey, context);
    }

    /**
     * init数据的auto_cancel，1显示取消自动登录按钮
     */
    public int getAutoLoginCancelFlag(Context context) {
        // Parses the stored init JSON on every call; before any init this is the default of a new
        // InitBean.
        return getInitData(context).getAuto_cancel();
    }

    public String getDeviceUid(Context context) {

        // The preference copy wins; the file written by saveInitData is read only when it is
        // empty, and if the file is missing too the preference result is returned unchanged.
        String str = PreferenceHelper.getInstance().getString(tokenFileName, deviceUidKey, context);
        if (TextUtils.isEmpty(str)) {
            byte[] bytes = FileUtils.readFile(context, FileUtils.getRootPath() + File.separator + "playkit/data/" + context.getPackageName() + "/info_uid");
            if (bytes != null) {
                str = new String(bytes);
            }
        }

        return str;
    }

    public String getUserUuid(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, userUuidKey, context);
    }

    public void clearLoginToken(Context context) {
        PreferenceHelper.getInstance().put(tokenFileName, loginTokenKey, "", context);
    }

    public void saveFcmToken(Context context, String token) {
        PreferenceHelper.getInstance().put(tokenFileName, fcmTokenKey, token, context);
    }

    public String getAccessToken(Context context) {
        return PreferenceHelper.getInstance().getString(tokenFileName, accessTokenKey, context);
    }

    public int getRegisterNumber(Context context) {
        return PreferenceHelper.getInstance().getInt(registerFileName, registerNumberKey, context);
    }

    /**
     * Generic writer for any key in the token file; getStringValue reads it back.
     */
    public void saveValue(Context context, String value, String key) {
        PreferenceHelper.getInstance().put(tokenFileName, key, value, context);
    }

    public void saveRegisterDay(Context context, int registerDay) {
        // Shares its key with getRegisterDay through RegisterKeys.dayKey().
        PreferenceHelper.getInstance().put(registerFileName, RegisterKeys.dayKey(), registerDay, context);
    }

    public void saveRegisterInterval(Context context, int registerInterval) {
        PreferenceHelper.getInstance().put(registerFileName, registerIntervalKey, registerInterval, context);
    }

    public void saveShareLink(Context context, String link) {
        PreferenceHelper.getInstance().put(tokenFileName, shareLinkKey, link, context);
    }

    public void saveUserUuid(Context context, String uuid) {
        PreferenceHelper.getInstance().put(tokenFileName, userUuidKey, uuid, context);
    }

    public void saveInitBean(InitBean initData, Context context) {
        // A null bean is skipped, so the previous JSON copy stays.
        if (initData == null) {
            return;
        }
        PreferenceHelper.getInstance().put(tokenFileName, initDataKey, JsonUtils.toJson(initData), context);
    }

    /**
     * 保存登录信息
     */
    public void saveLoginInfo(Context ctx, String loginToken, LoginBean bean) {

        // The login token, account type, username and init status are written straight into the
        // token file; uuid, email and login code go through their own save helpers, all ending in
        // the same file.
        PreferenceHelper.getInstance().put(tokenFileName, loginTokenKey, loginToken, ctx);
        PreferenceHelper.getInstance().put(tokenFileName, accountTypeKey, bean.getAccount_type(), ctx);
        PreferenceHelper.getInstance().put(tokenFileName, usernameKey, bean.getUsername(), ctx);
        PreferenceHelper.getInstance().put(tokenFileName, "init_status_key", bean.getInit_status(), ctx);
        this.saveUserUuid(ctx, bean.getUuid());
        this.saveEmail(ctx, bean.getEmail());
        this.saveLoginCode(ctx, bean.getLogin_code());
        // The business token must be non-null; when it is empty the Facebook file keeps any value
        // stored earlier.
        if (!bean.getBusiness_token().isEmpty()){
            this.saveFileValue(ctx,facebookBsTokenKey,bean.getBusiness_token());
        }
        // The SDK is flagged as logged in only after all values are stored; a new_user value of 1
        // also fires the registration-complete event with "SUCCESS".
        SPGameSdk.GAME_SDK.setLogin(true);
        if (bean.getNew_user() == 1) {
            SPGameEvent.SPEVENT.afCompleteRegistration("SUCCESS");
        }
    }

    public String getStringValue(Context ctx, String key) {
        return PreferenceHelper.getInstance().getString(tokenFileName, key, ctx);
    }


    /**
     * 保存充值弹窗频率
     */
    public void saveRegisterNumber(Context ctx, int number) {
        // Kept in the register file, apart from the token file; saveInitData calls this with
        // flush_num.
        PreferenceHelper.getInstance().put(registerFileName, registerNumberKey, number, ctx);
    }

    public void saveRegisterLastTime(Context ctx, long time) {
        // Stored as a long in the register file and read back by getRegisterLastTime.
        PreferenceHelper.getInstance().put(registerFileName, registerLastTimeKey, time, ctx);
    }

    public void saveFileValue(Context context, String key, String stringValue) {
        // All writes here go to the Facebook file, which clearFileData empties in one call.
        PreferenceHelper.getInstance().put(facebookLoginFileName, key, stringValue, context);
    }

    public void clearFileData(Context context) {
        // Clears only the Facebook file; the token and register files keep their data.
        PreferenceHelper.getInstance().clear(facebookLoginFileName, context);
    }
}
