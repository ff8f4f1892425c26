/*
 * Sends a message to the Android log at error level, tagged SPGameSdk.
 */
package app.sdk.core.common.util;

import android.util.Log;

public class ErrorHelper {
    public static void logError(String msg) {
        Log.e("SPGameSdk", msg);
    }
}
