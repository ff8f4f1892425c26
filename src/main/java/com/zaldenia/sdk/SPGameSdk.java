/*
 * A single-instance enum through which the game and the SDK's screens share state. login stores
 * the game's activity, its application context and the login listener, then starts LoginActivity.
 * Methods that use context or activity therefore depend on login having run first. loadData and
 * bindCode post to the server with the app and game ids from baseParams. A successful init reply
 * goes to LoginStore, whose stored data openNotice reads later. showFloatView puts a button on the
 * game's activity that opens a menu of account pages.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import app.login.LoginStore;
import app.login.bindemail.BindEmailActivity;
import app.sdk.core.module.logic.AutoLoginLogic;

import com.google.gson.JsonElement;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.manager.SdkParam;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IFragmentListener;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.notice.NoticeActivity;
import com.zaldenia.sdk.model.user.ChagePasswordActivity;
import com.zaldenia.sdk.model.user.MessageHistory;

import java.util.HashMap;
import java.util.Map;

import lib.sdk.core.common.db.SdkDatabase;

/**
 * The SDK entry. The game calls login(activity, listener); the rest serves the SDK's screens.
 */
public enum SPGameSdk {
    /**
     * The only constant, which gives one shared instance.
     */
    GAME_SDK;

    /**
     * Tags the floating button so a later showFloatView call can find it.
     */
    private static final String FLOAT_TAG = "sp_float_view";

    /**
     * Public fields that the SDK's screens read directly or through the getters.
     */
    public ILoginListener iLoginListener;
    public IFragmentListener iFragmentListener;
    public IEmailBindResult iEmailBindResult;

    /**
     * The application context is kept here, and it stays the same for the life of the process.
     */
    private Context context;
    /** The game's activity, given to login. */
    private Activity activity;
    private boolean login;
    /**
     * Created together with the enum and shared with every caller through getTokenLogic.
     */
    private final LoginStore tokenLogic = new LoginStore();
    private final AutoLoginLogic autoLoginLogic = new AutoLoginLogic();

    public void login(Activity activity, ILoginListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.iLoginListener = listener;
        // Starting from the game's activity keeps LoginActivity in the game's task without needing
        // FLAG_ACTIVITY_NEW_TASK.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public Context getContext() {
        return context;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public ILoginListener getiLoginListener() {
        return iLoginListener;
    }

    public IFragmentListener getiFragmentListener() {
        return iFragmentListener;
    }

    public LoginStore getTokenLogic() {
        return tokenLogic;
    }

    public AutoLoginLogic getAutoLoginLogic() {
        return autoLoginLogic;
    }

    public SdkDatabase getDb() {
        // Each call builds a new SdkDatabase over the application context; nothing is cached.
        return new SdkDatabase(context);
    }

    public void loadData() {
        loadData(null);
    }

    /**
     * The init request; a 200 reply is saved with saveInitData. onDone runs on the main thread
     * afterwards, also when the request failed.
     */
    public void loadData(final Runnable onDone) {
        Map<String, Object> params = baseParams();
        // The device uid from LoginStore is added to the base app and game ids.
        params.put("uid", tokenLogic.getDeviceUid(context));
        HttpConfig.HttpConfig.post("init", params, new HttpConfig.Callback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
                // Only code 200 is saved. The access_token is read from the raw JSON as well as
                // mapping the whole reply to InitBean, and both go to saveInitData.
                if (code == 200) {
                    InitBean initBean = HttpConfig.HttpConfig.gson.fromJson(data, InitBean.class);
                    tokenLogic.saveInitData(context, data.getAsJsonObject().get("access_token").getAsString(), initBean);
                }
                // onDone runs for a non-200 reply too, not only after a save.
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    /**
     * A small "SDK" button on the game's activity (once per activity). A tap opens a menu of the
     * account pages.
     */
    public void showFloatView() {
        // Captured in a local so that the click handler keeps this activity even if a later login
        // replaces the field.
        final Activity game = activity;
        if (game == null) {
            return;
        }
        FrameLayout content = game.findViewById(android.R.id.content);
        // A second call on the same activity finds the tagged button and adds nothing.
        if (content.findViewWithTag(FLOAT_TAG) != null) {
            return;
        }
        Button button = new Button(game);
        button.setTag(FLOAT_TAG);
        button.setText("SDK");
        button.setOnClickListener(v -> showFloatMenu(game));
        // Added last to the content frame, so the button sits over the game's views at the
        // top-start corner.
        content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    private void showFloatMenu(final Activity game) {
        // The page order matches the label order, so which = 1 opens ChagePasswordActivity.
        final Class<?>[] pages = {BindEmailActivity.class, ChagePasswordActivity.class, MessageHistory.class};
        new AlertDialog.Builder(game)
                .setItems(new String[]{game.getString(R.string.sp_bind_email),
                                game.getString(R.string.sp_change_password), game.getString(R.string.sp_messages)},
                        (dialog, which) -> game.startActivity(new Intent(game, pages[which])))
                .show();
    }

    /**
     * Opens the notice page when the init data has a notice_url.
     */
    public void openNotice(Context ctx) {
        // The notice URL comes from the init data stored in LoginStore. A null or empty URL opens
        // nothing.
        String url = tokenLogic.getInitData(ctx).getNotice_url();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(ctx, NoticeActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an Activity throws unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Sends the stored FCM token with the login token; nothing when there is no FCM token.
     */
    public void bindCode() {
        String token = tokenLogic.getFcmToken(context);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, Object> params = baseParams();
        params.put("token", token);
        params.put("login_token", tokenLogic.getLoginToken(context));
        // The reply is ignored either way, so the send is fire-and-forget.
        HttpConfig.HttpConfig.post("bind_code", params, new HttpConfig.Callback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private Map<String, Object> baseParams() {
        // Builds a new map on each call with the app id and game id from ConfigManager's SdkParam,
        // so each caller can add its own keys.
        SdkParam sdkParam = ConfigManager.CONFIG_MANAGER.getSdkParam();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", sdkParam.getmAppID());
        params.put("game_id", sdkParam.getGameId());
        return params;
    }
}
