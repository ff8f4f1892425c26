/*
 * Forwards error messages to Android's Log.e under the given tag.
 */
package sdk.util.log;

import android.util.Log;

public class DebugLog {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
