/*
 * Tests the forgotten-password flow of the login screen against the local account server.
 * openForget registers MAIL and moves from the login fragment to the forget-password fragment;
 * openReset then submits MAIL and reaches the reset fragment. The tests cover a successful reset,
 * email and code errors shown as toasts, and the resend countdown. All three share the act field,
 * which openForget sets, and the server and events fields of SdkTest.
 */
package sdktest;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.login.LoginStore;
import app.login.ui.ForgetPasswordFragment;
import app.login.ui.LoginFragment;
import app.login.ui.ResetPasswordFragment;
import app.sdk.core.common.util.Md5Util;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.login.LoginActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordJobsTest extends SdkTest {
    static final String MAIL = "a@x.com";
    LoginActivity act;

    /**
     * The stored password is the MD5 of "oldpass1", matching the hashed form that serverLogin
     * sends. This must run before anything that reads act.
     */
    ForgetPasswordFragment openForget() {
        server.addAccount(MAIL, Md5Util.getMD5Str("oldpass1"));
        act = startGame(LoginActivity.class);
        tap(shown(act, LoginFragment.class).requireView(), R.id.iv_forget_psw);
        return shown(act, ForgetPasswordFragment.class);
    }

    View openReset() {
        ForgetPasswordFragment f = openForget();
        type(f.requireView(), R.id.et_email, MAIL);
        tap(f.requireView(), R.id.tv_submit);
        await(() -> f.getResultCode() == 200);
        // Even after the 200 result the same forget fragment is still shown. The reset fragment
        // appears only once 1000 ms of looper time has passed.
        assertSame(f, shown(act, ForgetPasswordFragment.class));
        advance(1000);
        ResetPasswordFragment r = shown(act, ResetPasswordFragment.class);
        assertEquals(MAIL, r.getEmail());
        return r.requireView();
    }

    void toastIs(int id) {
        await(() -> toast() != null);
        assertEquals(act.getString(id), toast());
        // Clearing here matters because the latest toast's text would otherwise satisfy the next
        // toastIs at once.
        ShadowToast.reset();
    }

    @Test
    public void forgetAndReset() {
        View v = openReset();
        // mailCode reads the code the server issued for MAIL, so this types a correct code.
        type(v, R.id.et_code, server.mailCode(MAIL));
        type(v, R.id.et_password, "newpass1");
        tap(v, R.id.tv_submit);
        advance(1000);
        await(() -> !events.isEmpty());
        Context c = SPGameSdk.GAME_SDK.getContext();
        LoginStore s = SPGameSdk.GAME_SDK.getTokenLogic();
        // The first event must be the success line built from the stored uuid and login code, so a
        // reset also logs the user in.
        assertEquals("success " + s.getUserUuid(c) + " " + s.getLoginCode(c), events.get(0));
        assertEquals(Md5Util.getMD5Str("newpass1"),
                SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(c).get("password").getAsString());
        assertTrue(act.isFinishing());
        // After the reset, a server login with the old password comes back with code 30032.
        assertEquals(30032, serverLogin(MAIL, "oldpass1").get("code").getAsInt());
    }

    @Test
    public void forgetErrors() {
        View v = openForget().requireView();
        // A malformed address gives the invalid-email toast. A well-formed but unregistered one
        // gives not_exist_email.
        type(v, R.id.et_email, "a@x");
        tap(v, R.id.tv_submit);
        toastIs(R.string.sp_error_email_invalid);
        type(v, R.id.et_email, "b@x.com");
        tap(v, R.id.tv_submit);
        advance(1000);
        toastIs(R.string.not_exist_email);
        advance(1000);
        // Another second passes and the forget fragment is still shown, so the error does not
        // navigate.
        shown(act, ForgetPasswordFragment.class);
    }

    @Test
    public void resetErrors() {
        View v = openReset();
        String old = server.mailCode(MAIL);
        // Prefixing "x" guarantees the code differs from the one issued.
        type(v, R.id.et_code, "x" + old);
        type(v, R.id.et_password, "newpass1");
        tap(v, R.id.tv_submit);
        advance(1000);
        toastIs(R.string.code_is_wrong);
        TextView resend = v.findViewById(R.id.tv_code_resend);
        // After 61 s of looper time the countdown has ended and the label reads resendCode again.
        advance(61000);
        assertEquals(act.getString(R.string.sp_inputBox_resendCode), resend.getText().toString());
        tap(v, R.id.tv_code_resend);
        // The new countdown starts at 60 s; 59 s is accepted in case one tick runs during idle.
        await(() -> resend.getText().toString().matches("(60|59)s"));
        assertNotEquals(old, server.mailCode(MAIL));
        tap(v, R.id.fl_exit);
        shown(act, ForgetPasswordFragment.class);
        // Leaving by fl_exit reports nothing to the game's listener.
        assertTrue(events.isEmpty());
    }
}
