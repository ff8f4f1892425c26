/*
 * Returns the activity's root content view, the frame that setContentView fills.
 */
package lib.sdk.core.common.util;

import android.app.Activity;
import android.view.View;

public class ActivityUtil {

    /** The activity's content view. */
    public static View from(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
