/*
 * Runs the login flow inside one fragment container. baseInit registers this activity with
 * SPGameSdk, shows a waiting screen and asks SPGameSdk to load data. When loading ends, a saved
 * auto-login entry plus a stored login token lead to an automatic login two seconds later;
 * otherwise the login form appears. The reply comes back tagged autoLoginResult, and any failure
 * returns to the form. Other screens open and close each other through the two listener
 * interfaces, which push screens onto the back stack and pop them off.
 */
package com.zaldenia.sdk.model.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.login.dialog.AutoLoginFragment;
import app.login.dialog.LoginSuccessFragment;
import app.login.dialog.WaitingFragment;
import app.login.ui.ForgetPasswordFragment;
import app.login.ui.LoginFragment;
import app.login.ui.RegisterFragment;
import app.login.ui.ResetPasswordFragment;
import app.sdk.core.common.util.PreferenceHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IFragmentListener;
import com.zaldenia.sdk.model.listener.IUnbindEmailListener;

import java.util.HashMap;
import java.util.Map;

import sdk.account.email.BindEmailFragment;
import sdk.account.email.InputEmailFragment;
import sdk.account.email.UnbindWarnFragment;

/**
 * Hosts the login screens. It waits for the init request, then logs in the saved auto-login
 * account by its login token, or shows LoginFragment.
 */
public class LoginActivity extends CommonActivity<CommonPresenter> implements IFragmentListener, IUnbindEmailListener {

    /**
     * Runs the delayed steps on the main thread; onDestroy clears it, so no delayed step runs
     * after the activity is destroyed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JsonObject autoLogin;
    private AutoLoginFragment autoLoginFragment;

    @Override
    protected Object getLayoutViewId() {
        return R.layout.sp_activity_login;
    }

    @Override
    protected CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    protected void baseInit() {
        SPGameSdk.GAME_SDK.iFragmentListener = this;
        show(new WaitingFragment(), null, false);
        SPGameSdk.GAME_SDK.loadData(this::onInitDone);
    }

    @Override
    public void subscribeEvent(Object event) {
    }

    private void onInitDone() {
        // Loading can end after the user has left, and this check keeps fragments from being
        // committed to a closing activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        autoLogin = SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(this);
        // The automatic login needs both the entry and a non-empty token, since it sends only
        // login_type and that token.
        if (autoLogin == null || TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(this))) {
            show(new LoginFragment(), null, false);
            return;
        }
        autoLoginFragment = new AutoLoginFragment();
        show(autoLoginFragment, loginArgs(), false);
        // The 2000 ms delay keeps the auto-login screen visible, with its cancel button, before
        // the request starts.
        handler.postDelayed(() -> {
            // From here the login runs: it can no longer be cancelled.
            autoLoginFragment.disableCancelButton();
            Map<String, Object> params = new HashMap<>();
            params.put("login_type", entry("login_type"));
            params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(this));
            presenter.login(params, "autoLoginResult");
        }, 2000);
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String tag) {
        // Replies with other tags are ignored, as are late replies that arrive while the activity
        // is closing.
        if (!"autoLoginResult".equals(tag) || isFinishing() || isDestroyed()) {
            return;
        }
        // Any server code other than 200 falls back to the login form.
        if (code != 200) {
            show(new LoginFragment(), null, false);
            return;
        }
        // The cast holds because CommonPresenter builds a LoginBean for a 200 login reply.
        final LoginBean bean = (LoginBean) data;
        SPGameSdk.GAME_SDK.getTokenLogic().saveLoginInfo(this, bean.getLogin_token(), bean);
        show(new LoginSuccessFragment(), loginArgs(), false);
        // After one second on the success screen there are two paths. Account type 3 without the
        // saved unbindIgnore flag Y shows the unbind warning. Any other case reports success to
        // the game, closes, and calls openNotice and bindCode.
        handler.postDelayed(() -> {
            SPGameSdk.GAME_SDK.showFloatView();
            if (bean.getAccount_type() == 3
                    && !"Y".equals(PreferenceHelper.getInstance().getString("setting_file", "unbindIgnore", this))) {
                // the warning's exits report the login success
                UnbindWarnFragment warn = new UnbindWarnFragment();
                warn.iUnbindEmailListener = this;
                show(warn, null, false);
            } else {
                // When no game listener is set, the flow still finishes without reporting.
                if (SPGameSdk.GAME_SDK.iLoginListener != null) {
                    SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(bean.getUuid(), bean.getLogin_code());
                }
                // finish only schedules the close, so this activity can still serve as the context
                // of openNotice.
                finish();
                SPGameSdk.GAME_SDK.openNotice(this);
                SPGameSdk.GAME_SDK.bindCode();
            }
        }, 1000);
    }

    @Override
    public void failData(int code, String msg, String tag) {
        // A transport failure of the automatic login also falls back to the login form.
        if ("autoLoginResult".equals(tag) && !isFinishing() && !isDestroyed()) {
            show(new LoginFragment(), null, false);
        }
    }

    @Override
    public void openFragment(String tag, String value) {
        // These screens go on the back stack, so Back or closeFragment returns to the form.
        if ("openRegister".equals(tag)) {
            show(new RegisterFragment(), null, true);
        } else if ("openForget".equals(tag)) {
            show(new ForgetPasswordFragment(), null, true);
        } else if ("openReset".equals(tag)) {
            Bundle args = new Bundle();
            // Only the reset screen uses value, which it receives under emailKey.
            args.putString("emailKey", value);
            show(new ResetPasswordFragment(), args, true);
        } else if ("openAgreement".equals(tag)) {
            // The agreement opens as its own activity, not in the container.
            startActivity(new Intent(this, AgreementActivity.class));
        }
    }

    @Override
    public void closeFragment(String tag) {
        // Each of the three close tags pops the top back-stack entry; an unknown tag does nothing.
        if ("closeRegister".equals(tag) || "closeForget".equals(tag) || "closeReset".equals(tag)) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void open(String tag, String email) {
        if ("openInputEmail".equals(tag)) {
            InputEmailFragment input = new InputEmailFragment();
            // The email screens get this activity as their listener, so their open and close calls
            // come back here.
            input.iUnbindEmailListener = this;
            show(input, null, true);
        } else if ("openBindEmail".equals(tag)) {
            BindEmailFragment bind = new BindEmailFragment();
            bind.iUnbindEmailListener = this;
            Bundle args = new Bundle();
            args.putString("email", email);
            show(bind, args, true);
        }
    }

    @Override
    public void close(String tag) {
        if ("closeInputEmail".equals(tag) || "closeBindEmail".equals(tag)) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every current fragment receives every result, so each one must check requestCode itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Arguments for the auto-login and success screens, both read from the saved entry; the
     * username goes under the key userName.
     */
    private Bundle loginArgs() {
        Bundle args = new Bundle();
        args.putString("login_type", entry("login_type"));
        args.putString("userName", entry("username"));
        return args;
    }

    /** A value of the auto-login entry, "" when absent. */
    private String entry(String key) {
        // Needs autoLogin set by onInitDone. A missing or JSON null key gives "", while an object
        // or array value makes getAsString throw.
        JsonElement value = autoLogin.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Shows fragment in the container; back: Back or popBackStack returns to the screen before. */
    private void show(Fragment fragment, Bundle args, boolean back) {
        // A null bundle is accepted and leaves the fragment without arguments.
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.sp_login_container, fragment);
        if (back) {
            // The waiting, form, auto-login and success screens replace each other without a
            // back-stack entry, so Back never returns to the waiting screen.
            transaction.addToBackStack(null);
        }
        // Allows a commit after the state is saved, for example when a delayed step fires in the
        // background; the change may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}
