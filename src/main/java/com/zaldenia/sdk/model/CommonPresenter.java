/*
 * Sends each account request through HttpConfig and hands the result back to one IView. Every
 * public method calls post with a path and a tag. post copies the caller's parameters, adds the
 * app and game ids from SdkParam plus the device uid and login token, and then sends. Replies
 * reach onSuccueesData with their tag whatever their code, and transport failures reach failData.
 * Only a 200 login reply is turned into a LoginBean; other replies pass on the raw JsonElement or
 * null.
 */
package com.zaldenia.sdk.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.manager.SdkParam;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * The account requests of the screens. Each reply goes to view.onSuccueesData(code, msg, data,
 * tag), a transport failure to view.failData(code, msg, tag).
 */
public class CommonPresenter {

    private final IView view;
    private final Context context;

    public CommonPresenter(IView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * On 200 the data is a LoginBean.
     */
    public void login(Map<String, ?> params, String tag) {
        post("login", params, tag);
    }

    public void register(Map<String, ?> params) {
        post("register", params, "registerResult");
    }

    public void findPassword(Map<String, ?> params) {
        post("find_password", params, "findPasswordResult");
    }

    public void resetPassword(Map<String, ?> params) {
        post("reset_password", params, "resetPasswordResult");
    }

    public void bindEmail(Map<String, ?> params) {
        post("bind_email", params, "bindEmailResult");
    }

    public void chagePassword(Map<String, ?> params) {
        post("change_password", params, "chagePasswordResult");
    }

    /**
     * The data is a JsonObject with the page's "url".
     */
    public void userPolicy() {
        post("user_policy", new HashMap<String, Object>(), "userPolicyResult");
    }

    private void post(final String path, Map<String, ?> params, final String tag) {
        // The copy leaves the caller's map unchanged. The four added keys overwrite any caller
        // entry with the same name, so a login_token passed in is replaced by the stored one.
        Map<String, Object> map = new HashMap<>(params);
        SdkParam sdkParam = ConfigManager.CONFIG_MANAGER.getSdkParam();
        map.put("app_id", sdkParam.getmAppID());
        map.put("game_id", sdkParam.getGameId());
        map.put("uid", SPGameSdk.GAME_SDK.getTokenLogic().getDeviceUid(context));
        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context));
        HttpConfig.HttpConfig.post(path, map, new HttpConfig.Callback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
                Object result = data;
                // For other paths or codes, data stays a JsonElement, which is null when the reply
                // had no data.
                if (code == 200 && "login".equals(path)) {
                    result = HttpConfig.HttpConfig.gson.fromJson(data, LoginBean.class);
                }
                // Non-200 codes also arrive here, so the view must check code itself.
                view.onSuccueesData(code, msg, result, tag);
            }

            @Override
            public void onFailure(int code, String msg) {
                view.failData(code, msg, tag);
            }
        });
    }
}
