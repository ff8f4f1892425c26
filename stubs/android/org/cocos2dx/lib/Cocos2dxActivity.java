// Stand-in for the Cocos2d-x engine's Cocos2dxActivity; the engine is not rebuilt here, so the
// GL thread is the UI thread. It is a FragmentActivity so that the game can show the SDK's
// androidx dialogs on it.
package org.cocos2dx.lib;

import androidx.fragment.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
