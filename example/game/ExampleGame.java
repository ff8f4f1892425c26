/*
 * A Robolectric test that gets a LoginActivity from startGame and takes the root view of its
 * LoginFragment from shown. It prints every visible view that has an id or a text, walking the
 * view tree with print. It then draws the activity's whole window into a bitmap and writes that
 * bitmap as a PNG. NATIVE graphics mode makes window.draw produce real pixels, and the qualifiers
 * fix the screen at 400 by 700 dp.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.login.ui.LoginFragment;

import com.zaldenia.sdk.model.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sdktest.SdkTest;

/**
 * The start: the account server stand-in, the example game, and the SDK's login screen it opens.
 * Prints what the screen shows and saves a picture of it to target/screens/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class ExampleGame extends SdkTest {

    @Test
    public void start() throws Exception {
        LoginActivity login = startGame(LoginActivity.class);
        View root = shown(login, LoginFragment.class).requireView();
        System.out.println("Login screen shows:");
        print(root, "  ");

        View window = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(picture));
        File file = new File("target/screens/login.png");
        // The path is relative to the working directory, and mkdirs has nothing to do when
        // target/screens already exists.
        file.getParentFile().mkdirs();
        // Try-with-resources closes the stream even when compress throws. The quality value of 100
        // has no effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /** Every visible view with an id or a text. */
    private static void print(View view, String indent) {
        // Both INVISIBLE and GONE views return here, so their whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName gives the bare name without package or type, for example
        // tv_msg_title.
        String name = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A TextView always prints, even with empty text, which shows as "". A view with id tv_x
        // and text Hi prints as tv_x "Hi".
        if (!(name + text).isEmpty()) {
            System.out.println(indent + name + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of the tree adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
