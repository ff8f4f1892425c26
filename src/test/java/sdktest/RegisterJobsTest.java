/*
 * Tests the sign-up screen reached from the login fragment through the game's activity. register
 * checks that a successful sign-up saves the email, a register day of 1, a fresh register time and
 * auto-login data, reports success and finishes the activity. registerErrors walks through each
 * rejection, each shown as a toast with the button enabled again. agreement follows the agreement
 * link, then a title tap sequence that opens a settings screen listing config values.
 */
package sdktest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.login.LoginStore;
import app.login.ui.LoginFragment;
import app.login.ui.RegisterFragment;
import app.sdk.core.common.util.Md5Util;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.login.AgreementActivity;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.SettingDataAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterJobsTest extends SdkTest {
    LoginActivity act;

    View openRegister() {
        act = startGame(LoginActivity.class);
        tap(shown(act, LoginFragment.class).requireView(), R.id.tv_register);
        return shown(act, RegisterFragment.class).requireView();
    }

    /**
     * Toasts are reset first so the await matches only the toast caused by this tap. The enabled
     * check makes sure the next attempt can be made.
     */
    void signUp(View v, String email, String psw, int error) {
        ShadowToast.reset();
        type(v, R.id.et_email, email);
        type(v, R.id.et_password, psw);
        tap(v, R.id.tv_signUp);
        await(() -> toast() != null);
        assertEquals(act.getString(error), toast());
        assertTrue(v.findViewById(R.id.tv_signUp).isEnabled());
    }

    @Test
    public void register() {
        View v = openRegister();
        type(v, R.id.et_email, "new@x.com");
        type(v, R.id.et_password, "secret1");
        tap(v, R.id.tv_signUp);
        advance(1000);
        await(() -> !events.isEmpty());
        Context c = SPGameSdk.GAME_SDK.getContext();
        LoginStore s = SPGameSdk.GAME_SDK.getTokenLogic();
        assertEquals("success " + s.getUserUuid(c) + " " + s.getLoginCode(c), events.get(0));
        assertEquals("new@x.com", s.getEmail(c));
        assertEquals(1, s.getRegisterDay(c));
        // The stored register time must be less than a minute old.
        assertTrue(System.currentTimeMillis() - s.getRegisterLastTime(c) < 60000);
        JsonObject a = SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(c);
        assertEquals("new@x.com", a.get("email").getAsString());
        assertEquals(Md5Util.getMD5Str("secret1"), a.get("password").getAsString());
        // Auto-login keeps the MD5 of the password, never the plain text, under login_type
        // "login".
        assertEquals("login", a.get("login_type").getAsString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void registerErrors() {
        server.flushNum = 1;
        server.flushTime = 1;
        server.addAccount("old@x.com", Md5Util.getMD5Str("secret1"));
        View v = openRegister();
        signUp(v, "old@x", "secret1", R.string.sp_error_email_invalid);
        // The seven-character "secret1" is accepted elsewhere, but the five-character "12345"
        // gives error_password_l.
        signUp(v, "old@x.com", "12345", R.string.error_password_l);
        // The first tap unchecks the agree box, which must start checked, to cause the agreement
        // error. The second tap checks it again.
        tap(v, R.id.cb_agree);
        signUp(v, "old@x.com", "secret1", R.string.sp_register_agree_error);
        tap(v, R.id.cb_agree);
        signUp(v, "old@x.com", "secret1", R.string.user_is_exist);
        Context c = SPGameSdk.GAME_SDK.getContext();
        LoginStore s = SPGameSdk.GAME_SDK.getTokenLogic();
        // The failed attempts leave the register day at 0.
        assertEquals(0, s.getRegisterDay(c));
        s.saveRegisterDay(c, 2);
        // With a saved register day of 2, even a new, valid email fails.
        signUp(v, "n@x.com", "secret1", R.string.register_error);
        s.saveRegisterDay(c, 0);
        // Register day 0 with a last register time 23 hours ago still fails with register_error.
        s.saveRegisterLastTime(c, System.currentTimeMillis() - 23 * 3600_000L);
        signUp(v, "n@x.com", "secret1", R.string.register_error);
        assertTrue(events.isEmpty());
        tap(v, R.id.fl_exit);
        shown(act, LoginFragment.class);
    }

    @Test
    public void agreement() throws Exception {
        tap(openRegister(), R.id.tv_user_agreement);
        AgreementActivity ag = startNext(act, AgreementActivity.class);
        // The WebView loads asynchronously, so the test waits for the first URL. It is the local
        // server's policy page on port 18423.
        await(() -> shadowOf(ag.<android.webkit.WebView>findViewById(R.id.tv_content)).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:18423/policy",
                shadowOf(ag.<android.webkit.WebView>findViewById(R.id.tv_content)).getLastLoadedUrl());
        View t = ag.findViewById(R.id.tv_title);
        t.performClick();
        // This is real sleep, not looper time. The tap before it does not count: after the pause,
        // the first two taps open nothing and the third opens SettingDataAct.
        Thread.sleep(2100);
        t.performClick();
        t.performClick();
        assertNull(shadowOf(ag).peekNextStartedActivity());
        t.performClick();
        SettingDataAct set = startNext(ag, SettingDataAct.class);
        String text = ((TextView) set.findViewById(R.id.tv_settings)).getText().toString();
        // The settings text must contain both numbers, the server's base URL and this device's
        // uid.
        for (String p : new String[] {"10001", "20001", "http://127.0.0.1:18423/",
                SPGameSdk.GAME_SDK.getTokenLogic().getDeviceUid(set)}) {
            assertTrue(text, text.contains(p));
        }
        tap(set.getWindow().getDecorView(), R.id.fl_back);
        assertTrue(set.isFinishing());
        // Each activity's fl_back finishes only that activity.
        tap(ag.getWindow().getDecorView(), R.id.fl_back);
        assertTrue(ag.isFinishing());
    }
}
