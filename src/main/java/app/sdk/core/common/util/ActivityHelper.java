/*
 * A single process-wide instance whose finishActivity ignores a null activity.
 */
package app.sdk.core.common.util;

import android.app.Activity;

public class ActivityHelper {
    private static final ActivityHelper INSTANCE = new ActivityHelper();

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
