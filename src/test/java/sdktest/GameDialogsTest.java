/*
 * Robolectric tests of the SDK's standalone dialogs and game bridges: the update dialog's
 * store-or-download choice with its APK download, the logout, delete-account and forbid dialogs,
 * and the image picker calls. Dialogs are attached to the base class's game activity and tapped by
 * id, and their listeners append to heard. Image results go back through receiveResult, and the
 * test reads them from the JSON inside the callback script that Cocos2dxJavascriptJavaBridge
 * collects.
 */
package sdktest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.login.ui.LoginFragment;
import app.ui.dialog.DeleteUserDialog;
import app.ui.dialog.LogoutDialog;
import app.ui.dialog.LogoutTipsListener;
import app.ui.update.UpdateDialog;

import com.pellalix.android.YYGameInteract;
import com.sun.net.httpserver.HttpServer;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.update.UpdateDownloadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GameDialogsTest extends SdkTest {
    /**
     * Listener calls in the order they happened. JUnit makes a new test instance for each test, so
     * the list starts empty.
     */
    private final List<String> heard = new ArrayList<>();

    /** FileProvider keeps each authority's folders in a static cache; each test has folders of its own. */
    @Before
    public void forgetFileRoots() throws Exception {
        // Reads FileProvider's private static cache by reflection. If it were not cleared, a later
        // test's content URIs would resolve against an earlier test's files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Shows a new UpdateDialog with link as its argument and taps update-now.
     */
    private void update(String link) {
        UpdateDialog d = new UpdateDialog();
        Bundle b = new Bundle();
        b.putString("download_link", link);
        d.setArguments(b);
        game.getSupportFragmentManager().beginTransaction().add(android.R.id.content, d).commitNow();
        tap(d.requireView(), R.id.sp_btn_update_now);
    }

    @Test
    public void updateOpensStoreOrDownloadsApk() throws Exception {
        startGame(LoginActivity.class);
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing a package with this name makes the store app present for the dialog's check.
        shadowOf(game.getPackageManager()).installPackage(store);
        update("https://play.google.com/store/apps/details?id=com.hb01.yy");
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.hb01.yy", i.getDataString());
        // The view intent is pinned to the store package.
        assertEquals("com.android.vending", i.getPackage());

        // A short payload: only a byte-for-byte match is checked.
        byte[] apk = {80, 75, 3, 4, 1, 2, 3};
        // Port 0 lets the system pick a free port, which is read back for the link.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/game.apk", x -> {
            // The exact length is sent, so the client reads to the end of the body.
            x.sendResponseHeaders(200, apk.length);
            x.getResponseBody().write(apk);
            x.close();
        });
        s.start();
        try {
            update("http://127.0.0.1:" + s.getAddress().getPort() + "/game.apk");
            Activity dl = startNext(game, UpdateDownloadActivity.class);
            // The download runs on a background thread, so the test polls until the install intent
            // is started.
            await(() -> shadowOf(dl).peekNextStartedActivity() != null);
            i = shadowOf(dl).getNextStartedActivity();
            assertEquals("content", i.getData().getScheme());
            assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals("application/vnd.android.package-archive", i.getType());
            // Reading the content URI returns exactly the served bytes.
            assertArrayEquals(apk, game.getContentResolver().openInputStream(i.getData()).readAllBytes());
        } finally {
            // Stops the server at once, even if an assertion failed.
            s.stop(0);
        }
    }

    @Test
    public void logoutDialogButtons() {
        startGame(LoginActivity.class);
        LogoutTipsListener tips = new LogoutTipsListener() {
            public void onUpdateNow() { heard.add("now"); }
            public void onDismiss() { heard.add("dismiss"); }
            public void onLater() { heard.add("later"); }
        };
        LogoutDialog d = new LogoutDialog();
        d.attachLogoutTips(tips);
        d.show(game.getSupportFragmentManager(), "logout");
        await(() -> d.getView() != null);
        tap(d.requireView(), R.id.sp_btn_network_later);
        tap(d.requireView(), R.id.sp_btn_update_now);
        // Tapping the buttons records calls but does not close the dialog.
        assertEquals(List.of("later", "now"), heard);
        // A volume key is not handled as dismissal, so the dialog stays showing.
        press(d.getDialog(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(d.getDialog().isShowing());
        // The exit button removes the dialog and calls onDismiss.
        tap(d.requireView(), R.id.fl_exit);
        await(() -> game.getSupportFragmentManager().findFragmentByTag("logout") == null);
        assertEquals(List.of("later", "now", "dismiss"), heard);
        // as the system recreates it, with no listener: its buttons do nothing
        LogoutDialog d2 = new LogoutDialog();
        d2.show(game.getSupportFragmentManager(), "logout");
        await(() -> d2.getView() != null);
        // No listener is attached yet, so the list does not change.
        tap(d2.requireView(), R.id.sp_btn_network_later);
        d2.attachLogoutTips(tips);
        // Back dismisses the dialog, and the listener attached after showing receives onDismiss.
        press(d2.getDialog(), KeyEvent.KEYCODE_BACK);
        await(() -> game.getSupportFragmentManager().findFragmentByTag("logout") == null);
        assertEquals(List.of("later", "now", "dismiss", "dismiss"), heard);
    }

    /**
     * Sends a full key press, down then up, as hardware would.
     */
    private static void press(android.app.Dialog d, int key) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void deleteUserDialogShowsServiceAccount() {
        server.servicesAccount = "help@t8.test";
        // Waits for the login screen before the dialog is built.
        shown(startGame(LoginActivity.class), LoginFragment.class);
        DeleteUserDialog d = new DeleteUserDialog();
        d.attachDeleteTips(() -> heard.add("confirm"));
        d.show(game.getSupportFragmentManager(), "delete");
        await(() -> d.getView() != null);
        assertEquals(game.getString(R.string.sp_cancleSuccess_Alert, "help@t8.test"),
                ((TextView) d.requireView().findViewById(R.id.tv_delete_confirm_tips)).getText().toString());
        tap(d.requireView(), R.id.tv_delete_confirm);
        assertEquals(List.of("confirm"), heard);
    }

    @Test
    public void forbidIgnoresBack() {
        startGame(LoginActivity.class);
        game.startActivity(new Intent(game, ForbidDialog.class));
        ForbidDialog f = startNext(game, ForbidDialog.class);
        f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(f.isFinishing());
    }

    /**
     * Delivers the picker result, waits for the bridge to queue a script, then removes it. The
     * script is window.MultiPlatform.getInstance().onImageCallBack("14",{...}). Cutting the prefix
     * and the final ")" leaves the JSON object, which is returned.
     */
    private JSONObject picked(IntentForResult r, int result, Intent data) throws Exception {
        shadowOf(game).receiveResult(r.intent, result, data);
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        String s = Cocos2dxJavascriptJavaBridge.scripts.remove(0);
        String p = "window.MultiPlatform.getInstance().onImageCallBack(\"14\",";
        assertTrue(s, s.startsWith(p) && s.endsWith(")"));
        return new JSONObject(s.substring(p.length(), s.length() - 1));
    }

    /**
     * Writes a blank ARGB bitmap of w by h pixels as PNG and closes out.
     */
    private static void png(OutputStream out, int w, int h) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static void scaled(JSONObject j, int w, int h) {
        // Decodes the scaled copy named by scaledPath. The size is compared as one "WxH" string,
        // so a mismatch shows both sides.
        Bitmap b = BitmapFactory.decodeFile(j.optString("scaledPath"));
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void imageBridgePhotoCameraCancel() throws Exception {
        startGame(LoginActivity.class);
        // Drops scripts from the game start so that index 0 is this test's callback.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        File src = new File(game.getFilesDir(), "gallery.png");
        png(new FileOutputStream(src), 200, 100);
        YYGameInteract.YYImage_pickFromPhoto(40, 30);
        IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        // The picked file is handed back as a file URI.
        JSONObject j = picked(r, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // pickedPath holds an exact copy of the chosen image.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(j.getString("pickedPath")).toPath()));
        // 200x100 scaled by min(40/200, 30/100) = 0.2 gives 40x20.
        scaled(j, 40, 20);

        YYGameInteract.YYImage_pickFromCamera(40, 30);
        r = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        // The camera writes to the content URI passed in EXTRA_OUTPUT, which carries both read and
        // write grants.
        Uri shot = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        int grant = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grant, r.intent.getFlags() & grant);
        // Writes a 100x200 photo where the camera app would.
        png(game.getContentResolver().openOutputStream(shot), 100, 200);
        // The camera result has no data. The image is read from the output URI.
        j = picked(r, Activity.RESULT_OK, null);
        assertArrayEquals(game.getContentResolver().openInputStream(shot).readAllBytes(),
                Files.readAllBytes(new File(j.getString("pickedPath")).toPath()));
        // 100x200 scaled by min(40/100, 30/200) = 0.15 gives 15x30.
        scaled(j, 15, 30);

        YYGameInteract.YYImage_pickFromPhoto(40, 30);
        // A canceled pick gives errMsg "canceled" and errCode 1, with no path.
        j = picked(shadowOf(game).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals("canceled", j.getString("errMsg"));
        assertEquals(1, j.getInt("errCode"));
        assertFalse(j.has("pickedPath"));
    }
}
