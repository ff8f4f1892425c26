package sdktest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import accountserver.AccountServer;
import app.sdk.core.common.util.Md5Util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.model.listener.ILoginListener;

import game.ExampleGameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the account server stand-in for each test and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected AccountServer server;
    protected ExampleGameActivity game;
    /** What the game heard: "success uuid code" or "fail". */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startServer() {
        server = AccountServer.start(AccountServer.configuredPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; replies come from a worker thread. */
    protected void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An email login sent straight to the server: its data with "code" added. */
    protected JsonObject serverLogin(String email, String pw) {
        Map<String, Object> m = new HashMap<>();
        m.put("login_type", "login");
        m.put("username", email);
        m.put("password", Md5Util.getMD5Str(pw));
        JsonObject[] out = {null};
        HttpConfig.HttpConfig.post("login", m, new HttpConfig.Callback() {
            public void onResult(int code, String msg, JsonElement data) {
                out[0] = data == null ? new JsonObject() : data.getAsJsonObject();
                out[0].addProperty("code", code);
            }

            public void onFailure(int code, String msg) {
                out[0] = new JsonObject();
                out[0].addProperty("code", code);
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    /** Lets the main looper's clock run on by ms. */
    protected void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The start: the game's activity, which opens the SDK's next activity. */
    protected <T extends Activity> T startGame(Class<T> next) {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        SPGameSdk.GAME_SDK.iLoginListener = new ILoginListener() {
            @Override
            public void loginSuccess(String uuid, String loginCode) {
                events.add("success " + uuid + " " + loginCode);
            }

            @Override
            public void loginFail() {
                events.add("fail");
            }
        };
        return startNext(game, next);
    }

    /** Builds the activity that `from` started last, as Android would. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment on show in the login screen, once the init request is done. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.sp_login_container)));
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.sp_login_container);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
