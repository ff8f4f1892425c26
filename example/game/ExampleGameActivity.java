/*
 * A game activity that, on creation, registers itself with ActivityManager and starts the SDK
 * login with a listener that prints the outcome. It forwards every activity result to ImagePicker
 * so that picture requests can complete.
 */
package game;

import android.content.Intent;
import android.os.Bundle;

import com.pellalix.android.ActivityManager;
import com.pellalix.android.ImagePicker;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.listener.ILoginListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/** A Cocos game's activity: the host's part of the SDK, no more. */
public class ExampleGameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before anything reads ActivityManager.getActivity(), such as the
        // ImagePicker pick calls.
        ActivityManager.setActivity(this);
        SPGameSdk.GAME_SDK.login(this, new ILoginListener() {
            @Override
            public void loginSuccess(String uuid, String loginCode) {
                System.out.println("loginSuccess " + uuid + " " + loginCode);
            }

            @Override
            public void loginFail() {
                System.out.println("loginFail");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePicker returns false and does nothing for request codes other than its own two, so
        // every result can be forwarded.
        ImagePicker.onActivityResult(requestCode, resultCode, data);
    }
}
