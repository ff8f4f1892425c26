/*
 * Robolectric tests of the account screens reached after login: guest email binding from the
 * in-game menu, the guest warning on auto-login, password change, the pushed-message history and
 * the notice page's JavaScript bridge. Each test logs in through LoginActivity against the base
 * class's test server, then drives views by id. It checks toasts, the stored login data, the
 * events list of login results and what the server recorded.
 */
package sdktest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import accountserver.AccountServer;

import androidx.recyclerview.widget.RecyclerView;

import app.login.bindemail.BindEmailActivity;
import app.login.dialog.AutoLoginFragment;
import app.login.dialog.LoginSuccessFragment;
import app.login.ui.LoginFragment;
import app.sdk.core.common.util.Md5Util;
import app.sdk.core.common.util.PreferenceHelper;
import app.ui.bridge.JsBridge;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.notice.NoticeActivity;
import com.zaldenia.sdk.model.user.ChagePasswordActivity;
import com.zaldenia.sdk.model.user.MessageHistory;
import com.zaldenia.sdk.model.user.PushMessageService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.account.email.BindEmailFragment;
import sdk.account.email.InputEmailFragment;
import sdk.account.email.UnbindWarnFragment;

public class AccountScreensTest extends SdkTest {
    /**
     * Indexed by menu position, which menu(item) relies on: 0 BindEmailActivity, 1
     * ChagePasswordActivity, 2 MessageHistory.
     */
    private static final Class<?>[] PAGES = {BindEmailActivity.class, ChagePasswordActivity.class, MessageHistory.class};

    /**
     * A null email taps free play for a guest. Otherwise the account is first registered on the
     * server under the MD5 of pw, then typed in. The method returns once the login activity is
     * finishing.
     */
    private LoginActivity login(String email, String pw) {
        LoginActivity a = startGame(LoginActivity.class);
        View r = shown(a, LoginFragment.class).requireView();
        if (email == null) {
            tap(r, R.id.tv_freePlay);
        } else {
            server.addAccount(email, Md5Util.getMD5Str(pw));
            type(r, R.id.et_email, email);
            type(r, R.id.et_password, pw);
            tap(r, R.id.tv_login);
        }
        // Moves time on by a second for the delayed steps after the login reply, then waits for
        // the activity to finish.
        advance(1000);
        await(a::isFinishing);
        return a;
    }

    /** A second game start: the guest's auto-login, up to what follows the success screen. */
    private LoginActivity autoLogin() {
        LoginActivity a = startGame(LoginActivity.class);
        shown(a, AutoLoginFragment.class);
        // The auto-login screen is given two seconds before the success screen is expected, and
        // the success screen one more second.
        advance(2000);
        shown(a, LoginSuccessFragment.class);
        advance(1000);
        return a;
    }

    /**
     * Treats the last child of the game's content view as the menu button. Its click shows an
     * AlertDialog list, and item picks the entry whose page PAGES names. Returns the started
     * page's content view.
     */
    private View menu(int item) {
        ViewGroup c = game.findViewById(android.R.id.content);
        // performClick returns true only when a click listener ran, so this also checks that the
        // button is live.
        assertTrue(c.getChildAt(c.getChildCount() - 1).performClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return startNext(game, PAGES[item].asSubclass(Activity.class)).findViewById(android.R.id.content);
    }

    /** Taps id, waits for the toast and checks it. */
    private void toastOn(View r, int id, boolean wait, int text) {
        // Clears any earlier toast so that a leftover one cannot pass the check. Pass wait as true
        // only when the toast follows a server reply.
        ShadowToast.reset();
        tap(r, id);
        if (wait) {
            advance(1000);
            await(() -> toast() != null);
        }
        assertEquals(game.getString(text), toast());
    }

    private String last() {
        // The most recent login result, e.g. "success <uuid> <login code>".
        return events.get(events.size() - 1);
    }

    private String uuid() {
        return SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(game);
    }

    /**
     * Walks the bind page from its local input checks through the server's code check to a bound
     * account usable on the next start.
     */
    @Test
    public void bindEmailActivityBindsGuest() {
        login(null, null);
        View r = menu(0);
        Activity b = (Activity) r.getContext();
        type(r, R.id.et_email, "g@x.com");
        type(r, R.id.et_code, "1");
        type(r, R.id.et_password, "secret1");
        ShadowToast.reset();
        tap(r, R.id.tv_submit); // no code sent yet: the server refuses it
        await(() -> toast() != null);
        assertEquals("wrong code", toast());
        // Empty fields are caught locally, so the toast appears without waiting.
        type(r, R.id.et_email, "");
        type(r, R.id.et_code, "");
        toastOn(r, R.id.tv_code_resend, false, R.string.sp_error_email_empty);
        type(r, R.id.et_email, "bad@");
        toastOn(r, R.id.tv_code_resend, false, R.string.sp_error_email_invalid);
        type(r, R.id.et_email, "g@x.com");
        // A valid address sends a code and starts the resend countdown.
        tap(r, R.id.tv_code_resend);
        advance(1000);
        TextView send = r.findViewById(R.id.tv_code_resend);
        assertFalse(send.isEnabled());
        // One second in, the label must read 50s to 59s, and the button stays disabled meanwhile.
        assertTrue(send.getText().toString(), send.getText().toString().matches("5\\ds"));
        // Waits until the server has a code stored for this address.
        await(() -> server.mailCode("g@x.com") != null);
        // The code field was emptied above, so the code-empty check fires before anything else.
        toastOn(r, R.id.tv_submit, false, R.string.sp_error_code_empty);
        type(r, R.id.et_code, "1");
        // "abc12" has five characters and fails the length rule, while the seven-character
        // "secret1" passes below.
        type(r, R.id.et_password, "abc12");
        toastOn(r, R.id.tv_submit, false, R.string.error_password_l);
        EditText pw = r.findViewById(R.id.et_password);
        tap(r, R.id.iv_password_eye);
        // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144): the password
        // shows.
        assertEquals(145, pw.getInputType());
        tap(r, R.id.iv_password_eye);
        // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128): the password is
        // masked again.
        assertEquals(129, pw.getInputType());
        type(r, R.id.et_password, "secret1");
        ShadowToast.reset();
        // All local checks pass now, but "1" is still not the mailed code.
        tap(r, R.id.tv_submit);
        await(() -> toast() != null);
        assertEquals("wrong code", toast()); // this page shows the server's message
        // The code the server mailed for this address.
        type(r, R.id.et_code, server.mailCode("g@x.com"));
        tap(r, R.id.tv_submit);
        await(b::isFinishing);
        assertEquals("g@x.com", SPGameSdk.GAME_SDK.getTokenLogic().getEmail(b));
        // the next start: the server answers an email account, so no guest warning
        Robolectric.buildService(PushMessageService.class).create().get().onNewToken("fcm2");
        // The FCM token set just above is the one the server should bind on this start.
        LoginActivity a = autoLogin();
        assertTrue(a.isFinishing());
        // NoticeActivity follows the finished login. The token is then bound to the current user,
        // which is checked by polling the server.
        startNext(a, NoticeActivity.class);
        await(() -> "fcm2".equals(server.boundFcmToken(uuid())));
        // The new credentials open the same server account that the guest had.
        assertEquals(uuid(), serverLogin("g@x.com", "secret1").get("uuid").getAsString());
    }

    /**
     * The guest's warning on auto-login works even when a recreated fragment has no listener. Its
     * ignore box stores a flag that skips the warning on later starts.
     */
    @Test
    public void guestWarningContinuesAndCanBeIgnored() {
        login(null, null);
        LoginActivity a = autoLogin();
        shown(a, UnbindWarnFragment.class);
        // as the system recreates it, with no listener: Register does nothing, the rest works
        UnbindWarnFragment w = new UnbindWarnFragment();
        // A fresh instance replaces the shown one, so nothing has attached a listener to it.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.sp_login_container, w).commitNow();
        View r = w.requireView();
        tap(r, R.id.tv_register);
        // Register did nothing: the same fragment stays and only the first login's event exists.
        assertSame(w, shown(a, UnbindWarnFragment.class));
        assertEquals(1, events.size());
        ((CheckBox) r.findViewById(R.id.cb_ignore)).setChecked(true);
        // Checking the box writes "Y" at once, before continue is tapped.
        assertEquals("Y", PreferenceHelper.getInstance().getString("setting_file", "unbindIgnore", a));
        tap(r, R.id.tv_continue);
        assertTrue(a.isFinishing());
        startNext(a, NoticeActivity.class);
        // Continue completes the auto-login with a success event for the same guest.
        assertEquals("success " + uuid() + " " + SPGameSdk.GAME_SDK.getTokenLogic().getLoginCode(a), last());
        assertEquals(2, events.size());
        // The flag is set, so the third start finishes without the warning and adds one event.
        LoginActivity a2 = autoLogin();
        assertTrue(a2.isFinishing());
        assertEquals(3, events.size());
    }

    /**
     * A guest binds an email through the warning's input and code screens. Backing out of each
     * screen returns to the previous one, and the bound email keeps the guest's uuid.
     */
    @Test
    public void guestWarningBindsEmail() {
        login(null, null);
        String guest = uuid();
        LoginActivity a = autoLogin();
        tap(shown(a, UnbindWarnFragment.class).requireView(), R.id.tv_register);
        // Exiting the input screen returns to the warning.
        tap(shown(a, InputEmailFragment.class).requireView(), R.id.fl_exit);
        tap(shown(a, UnbindWarnFragment.class).requireView(), R.id.tv_register);
        View r = shown(a, InputEmailFragment.class).requireView();
        type(r, R.id.et_email, "w@x.com");
        tap(r, R.id.tv_submit);
        advance(1000);
        r = shown(a, BindEmailFragment.class).requireView();
        // The code screen names the address the code went to.
        assertTrue(((TextView) r.findViewById(R.id.bind_email_tips)).getText().toString().endsWith("w@x.com"));
        assertNotNull(server.mailCode("w@x.com"));
        // Exiting the code screen returns to the input screen, where the address is entered again.
        tap(r, R.id.fl_exit);
        r = shown(a, InputEmailFragment.class).requireView();
        type(r, R.id.et_email, "w@x.com");
        tap(r, R.id.tv_submit);
        advance(1000);
        r = shown(a, BindEmailFragment.class).requireView();
        type(r, R.id.et_code, server.mailCode("w@x.com"));
        type(r, R.id.et_password, "secret1");
        tap(r, R.id.tv_submit);
        advance(1000);
        await(a::isFinishing);
        // Two events: the first guest login and the completed bind.
        assertEquals(2, events.size());
        assertEquals("success " + guest + " " + SPGameSdk.GAME_SDK.getTokenLogic().getLoginCode(a), last());
        assertEquals("w@x.com", SPGameSdk.GAME_SDK.getTokenLogic().getEmail(a));
        // The email and password log in to the guest's original server account.
        assertEquals(guest, serverLogin("w@x.com", "secret1").get("uuid").getAsString());
    }

    /**
     * The local checks on both fields, the server's rejection of a wrong old password, and then a
     * change that updates both the saved auto-login entry and the server.
     */
    @Test
    public void changePassword() {
        login("c@x.com", "secret1");
        View r = menu(1);
        Activity p = (Activity) r.getContext();
        // A five-character old password fails the length rule before any request.
        type(r, R.id.et_old_pw, "12345");
        type(r, R.id.et_new_pw, "secret2");
        toastOn(r, R.id.bt_submit, false, R.string.error_password_l);
        type(r, R.id.et_old_pw, "secret1");
        // A five-character new password fails the same rule.
        type(r, R.id.et_new_pw, "12345");
        toastOn(r, R.id.bt_submit, false, R.string.error_password_l);
        type(r, R.id.et_old_pw, "wrong12");
        type(r, R.id.et_new_pw, "secret2");
        // Both lengths pass, so the server answers, and the toast needs the wait.
        toastOn(r, R.id.bt_submit, true, R.string.old_password_error);
        type(r, R.id.et_old_pw, "secret1");
        tap(r, R.id.bt_submit);
        advance(1000);
        await(p::isFinishing);
        // The saved auto-login entry now holds the MD5 of the new password.
        assertEquals(Md5Util.getMD5Str("secret2"),
                SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(p).get("password").getAsString());
        // The server accepts the new password with code 200.
        assertEquals(200, serverLogin("c@x.com", "secret2").get("code").getAsInt());
    }

    /**
     * Pushes two messages a day apart before login, then checks that the history list shows them
     * newest first with title, content and date.
     */
    @Test
    public void pushedMessagesListNewestFirst() {
        // A fixed epoch time in milliseconds, so that both dates are known.
        long t = 1700000000000L;
        PushMessageService push = Robolectric.buildService(PushMessageService.class).create().get();
        push.onMessageReceived(pushed("Old", "first", t));
        // 86400000 ms is 24 hours, so "New" is dated one day after "Old".
        push.onMessageReceived(pushed("New", "second", t + 86400000L));
        login(null, null);
        View r = menu(2);
        RecyclerView list = r.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getItemCount());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Expected rows, newest first. Both the expected dates and the app's labels use the
        // default time zone.
        String[][] rows = {{"New", "second", day.format(new Date(t + 86400000L))}, {"Old", "first", day.format(new Date(t))}};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_msg_title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_msg_content)).getText().toString());
            // The time label only has to begin with the yyyy-MM-dd date, so any time of day after
            // it is allowed.
            assertTrue(((TextView) row.findViewById(R.id.tv_msg_time)).getText().toString().startsWith(rows[i][2]));
        }
        tap(r, R.id.fl_back);
        assertTrue(((Activity) r.getContext()).isFinishing());
    }

    /** A message as FCM delivers it: its data and the time it was sent. */
    private static RemoteMessage pushed(String title, String content, long sent) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("content", content);
        // RemoteMessage takes its send time from this key. The plain keys form its data map.
        b.putLong("google.sent_time", sent);
        return new RemoteMessage(b);
    }

    /**
     * The notice page loads from the local server, and its JavaScript bridge reports the logged-in
     * user and closes the page.
     */
    @Test
    public void noticeBridgeGivesUserAndCloses() {
        LoginActivity a = login("n@x.com", "secret1");
        NoticeActivity n = startNext(a, NoticeActivity.class);
        // The WebView is the first child of the notice page's content view.
        WebView web = (WebView) ((ViewGroup) n.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:" + AccountServer.configuredPort() + "/notice", shadowOf(web).getLastLoadedUrl());
        // The bridge object the page reaches under the name JsBridge.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("JsBridge");
        JsonObject info = JsonParser.parseString(bridge.getUserInfo(null)).getAsJsonObject();
        // The last event reads "success <uuid> <login code>", so index 1 is the uuid and index 2
        // the code.
        String[] heard = last().split(" ");
        // The app and game IDs come from the test configuration.
        assertEquals("10001", info.get("app_id").getAsString());
        assertEquals("20001", info.get("game_id").getAsString());
        assertEquals(heard[1], info.get("uuid").getAsString());
        assertEquals(heard[2], info.get("login_code").getAsString());
        // closeWindow finishes the notice activity.
        bridge.closeWindow(null);
        assertTrue(n.isFinishing());
    }
}
