/*
 * Robolectric tests of the login screen: email, guest, Facebook and Google sign-in, the
 * saved-account list, auto-login with its cancel and fallback, and a deleted account. Each test
 * starts LoginActivity through the base class and drives the login fragment's views by id. Sign-in
 * results go back through receiveResult. Then the test checks the events list, toasts, LoginStore
 * values and the first entry of the saved login data.
 */
package sdktest;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.login.LoginStore;
import app.login.dialog.AutoLoginFragment;
import app.login.dialog.LoginSuccessFragment;
import app.login.dialog.WaitingFragment;
import app.login.ui.LoginFragment;
import app.sdk.core.common.util.Md5Util;
import app.sdk.core.module.logic.AutoLoginLogic;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.PushMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginJobsTest extends SdkTest {
    /**
     * The application context that the SDK's stores are read through.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same singletons the SDK uses, so the test reads exactly what the login flow stored.
     */
    private final LoginStore store = SPGameSdk.GAME_SDK.getTokenLogic();
    private final AutoLoginLogic saved = SPGameSdk.GAME_SDK.getAutoLoginLogic();

    @Test
    public void emailLogin() {
        server.addAccount("a@b.c", Md5Util.getMD5Str("secret1"));
        Robolectric.buildService(PushMessageService.class).create().get().onNewToken("fcm1");
        LoginActivity l = startGame(LoginActivity.class);
        LoginFragment f = shown(l, LoginFragment.class);
        View v = f.requireView();
        tap(v, R.id.tv_login);
        // Empty fields are rejected locally with a toast, and the button stays usable.
        assertEquals(l.getString(R.string.sp_error_email_empty), toast());
        assertTrue(v.findViewById(R.id.tv_login).isEnabled());
        logIn(v, "a@b.c", "wrong1");
        await(() -> events.size() == 1);
        assertEquals("fail", events.get(0));
        assertEquals(l.getString(R.string.sp_error_password_invalid), toast());
        // The fail event above is kept: a later success is appended as the second event.
        logIn(v, "a@b.c", "secret1");
        await(() -> f.getLoginBean() != null);
        // The reply has arrived, but the success event is still pending.
        assertEquals(1, events.size());
        advance(1000);
        // After one second the success event carries the stored uuid and login code.
        assertEquals("success " + store.getUserUuid(app) + " " + store.getLoginCode(app), events.get(1));
        assertEquals("a@b.c", store.getEmail(app));
        assertFalse(store.getLoginToken(app).isEmpty());
        // The first saved entry is the email with login type "login".
        assertSaved("a@b.c", "login");
        assertTrue(l.isFinishing());
        // The FCM token registered before login is bound to the new uuid on the server.
        await(() -> "fcm1".equals(server.boundFcmToken(store.getUserUuid(app))));
        boolean[] init = {false};
        SPGameSdk.GAME_SDK.loadData(() -> init[0] = true); // init after login keeps the email
        await(() -> init[0]);
        assertEquals("a@b.c", store.getEmail(app));
    }

    @Test
    public void guestLogin() {
        LoginActivity l = startGame(LoginActivity.class);
        tap(view(l), R.id.tv_freePlay);
        advance(1000);
        await(() -> events.size() == 1);
        assertTrue(events.get(0).startsWith("success " + store.getUserUuid(app)));
        // A guest entry is saved under the guest user name with type "tourist".
        assertSaved(store.getUserName(app), "tourist");
        // The guest's saved password is the MD5 of "tourist".
        assertEquals(Md5Util.getMD5Str("tourist"), entry("password"));
        assertTrue(l.isFinishing());
    }

    @Test
    public void facebookLogin() {
        LoginActivity l = startGame(LoginActivity.class);
        View v = view(l), fb = v.findViewById(R.id.iv_fb_login_new);
        tap(v, R.id.iv_fb_login_new);
        // The button stays disabled while the sign-in screen is open.
        assertFalse(fb.isEnabled());
        Intent signIn = started(l, LoginManager.REQUEST_CODE);
        assertEquals(LoginManager.ACTION_LOGIN, signIn.getAction());
        result(l, signIn, Activity.RESULT_CANCELED, null);
        assertTrue(fb.isEnabled());
        // A canceled sign-in leaves no loading dialog behind.
        assertNull(shown(l, LoginFragment.class).getChildFragmentManager().findFragmentByTag("loadDialog"));
        tap(v, R.id.iv_fb_login_new);
        result(l, started(l, LoginManager.REQUEST_CODE), Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "fbtok").putExtra(LoginManager.EXTRA_USER_ID, "77"));
        await(() -> events.size() == 1);
        // The saved entry is named from the Facebook user id, "facebook_" plus "77".
        assertSaved("facebook_77", "facebook");
        assertEquals("fbtok", store.getFacebookLoginInfo(app).get(LoginStore.facebookTokenKey));
        assertEquals("77", store.getFacebookLoginInfo(app).get(LoginStore.facebookUserIdKey));
        assertTrue(l.isFinishing());

        // With fbOpen at 0 and no auto-login saved, a second tap logs in without Facebook's
        // sign-in screen.
        server.fbOpen = 0;
        saved.clearAutoLogin(app);
        LoginActivity l2 = startGame(LoginActivity.class);
        tap(view(l2), R.id.iv_fb_login_new);
        await(() -> events.size() == 2);
        // The second login returns the same uuid as the first.
        assertEquals(events.get(0).split(" ")[1], events.get(1).split(" ")[1]);
        // The next activity started for a result is not Facebook's sign-in.
        assertNotEquals(LoginManager.REQUEST_CODE, shadowOf(l2).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void googleLoginAfterFacebookTry() {
        LoginActivity l = startGame(LoginActivity.class);
        View v = view(l), gp = v.findViewById(R.id.login_gp);
        tap(v, R.id.iv_fb_login_new);
        result(l, started(l, LoginManager.REQUEST_CODE), Activity.RESULT_CANCELED, null);
        tap(v, R.id.login_gp);
        assertFalse(gp.isEnabled());
        // 6666 is the request code the Google sign-in is started with.
        Intent signIn = started(l, 6666);
        // the sign-in screen covers the login screen until its result comes back
        getInstrumentation().callActivityOnPause(l);
        // A result with a status but no token, delivered while the screen is paused.
        result(l, signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 8));
        getInstrumentation().callActivityOnResume(l);
        assertEquals("google login fail", toast());
        assertTrue(gp.isEnabled());
        // The retry carries an id token and id "g1".
        tap(v, R.id.login_gp);
        result(l, started(l, 6666), Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gtok").putExtra(GoogleSignIn.EXTRA_ID, "g1"));
        await(() -> events.size() == 1);
        assertTrue(events.get(0).startsWith("success " + store.getUserUuid(app)));
        // The saved entry is named "google_" plus the id.
        assertSaved("google_g1", "google");
        assertTrue(l.isFinishing());
    }

    @Test
    public void savedAccounts() {
        // Two saved emails. The later one is listed first and fills the email field.
        saved.saveAutoLogin(app, "a@b.c", "x", "login", "a@b.c");
        saved.saveAutoLogin(app, "d@e.f", "x", "login", "d@e.f");
        View v = view(startGame(LoginActivity.class));
        assertEquals("d@e.f", text(v, R.id.et_email));
        type(v, R.id.et_password, "pw");
        tap(v, R.id.fl_email_more);
        ViewGroup list = v.findViewById(R.id.history_list);
        assertEquals(2, list.getChildCount());
        assertEquals("d@e.f", text(list.getChildAt(0), R.id.sp_txt_login_item));
        assertEquals("a@b.c", text(list.getChildAt(1), R.id.sp_txt_login_item));
        // Deleting the entry in use clears the email field and leaves a single saved entry.
        tap(list.getChildAt(0), R.id.sp_img_login_info_delete);
        assertEquals(1, list.getChildCount());
        assertEquals(1, saved.getLoginData(app).getAsJsonArray("loginData").size());
        assertSaved("a@b.c", "login");
        assertEquals("", text(v, R.id.et_email));
        // Choosing an entry fills its email, clears the password and hides the list.
        tap(list.getChildAt(0), R.id.login_item);
        assertEquals("a@b.c", text(v, R.id.et_email));
        assertEquals("", text(v, R.id.et_password));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void autoLogin() {
        server.addAccount("a@b.c", Md5Util.getMD5Str("secret1"));
        logIn(view(startGame(LoginActivity.class)), "a@b.c", "secret1");
        advance(1000);
        await(() -> events.size() == 1);
        LoginActivity l;
        synchronized (server) { // the server answers init only once this is left
            l = startGame(LoginActivity.class);
            // While this thread holds the server's lock, the screen can only be waiting.
            assertTrue(l.getSupportFragmentManager().findFragmentById(R.id.sp_login_container) instanceof WaitingFragment);
        }
        View a = shown(l, AutoLoginFragment.class).requireView();
        assertEquals("a@b.c", text(a, R.id.sp_txt_auto_account));
        // The cancel button shows for this email account.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_btn_login_calcel_auto).getVisibility());
        advance(2000);
        assertEquals("a@b.c", text(shown(l, LoginSuccessFragment.class).requireView(), R.id.tv_userName));
        // The success screen is up, but the second event is still pending.
        assertEquals(1, events.size());
        advance(1000);
        assertEquals("success " + store.getUserUuid(app) + " " + store.getLoginCode(app), events.get(1));
        assertTrue(l.isFinishing());
    }

    @Test
    public void cancelAutoLogin() {
        saved.saveAutoLogin(app, "77", "x", "facebook", "facebook_77");
        store.saveLoginToken(app, "t");
        LoginActivity l = startGame(LoginActivity.class);
        View a = shown(l, AutoLoginFragment.class).requireView();
        assertEquals("Facebook " + l.getString(R.string.sp_account), text(a, R.id.sp_txt_auto_account));
        tap(a, R.id.sp_btn_login_calcel_auto);
        assertNull(saved.getAutoLogin(app));
        assertTrue(l.isFinishing());
        shown(startNext(l, LoginActivity.class), LoginFragment.class);
    }

    @Test
    public void badTokenFallsBack() {
        server.autoCancel = 0;
        saved.saveAutoLogin(app, "guest1", "x", "tourist", "guest1");
        store.saveLoginToken(app, "bad");
        LoginActivity l = startGame(LoginActivity.class);
        View a = shown(l, AutoLoginFragment.class).requireView();
        assertEquals(l.getString(R.string.sp_guest), text(a, R.id.sp_txt_auto_account));
        assertEquals(View.GONE, a.findViewById(R.id.sp_btn_login_calcel_auto).getVisibility());
        advance(2000);
        shown(l, LoginFragment.class);
        assertTrue(events.isEmpty());
    }

    @Test
    public void deletedAccount() {
        server.addAccount("a@b.c", Md5Util.getMD5Str("secret1"));
        server.deleteAccount("a@b.c");
        server.servicesAccount = "help@x.y";
        LoginActivity l = startGame(LoginActivity.class);
        logIn(view(l), "a@b.c", "secret1");
        await(() -> events.size() == 1);
        assertEquals("fail", events.get(0));
        assertEquals(l.getString(R.string.user_delete, "help@x.y"), toast());
    }

    private View view(LoginActivity l) {
        return shown(l, LoginFragment.class).requireView();
    }

    /**
     * Fills both fields and taps login.
     */
    private static void logIn(View v, String email, String password) {
        type(v, R.id.et_email, email);
        type(v, R.id.et_password, password);
        tap(v, R.id.tv_login);
    }

    /**
     * Takes the next activity started for a result, checks its request code and returns its
     * intent.
     */
    private static Intent started(Activity a, int requestCode) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    private void result(Activity a, Intent request, int code, Intent data) {
        shadowOf(a).receiveResult(request, code, data);
        await(() -> true);
    }

    /**
     * A field of the first saved entry. This throws if the saved list is empty.
     */
    private String entry(String key) {
        return saved.getLoginData(app).getAsJsonArray("loginData").get(0).getAsJsonObject().get(key).getAsString();
    }

    private void assertSaved(String email, String type) {
        assertEquals(email, entry("email"));
        assertEquals(type, entry("login_type"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
