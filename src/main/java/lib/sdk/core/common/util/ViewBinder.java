/*
 * Walks a view tree depth-first and sets one listener on the root and every descendant that is
 * clickable at call time. target must implement View.OnClickListener, or the cast throws
 * ClassCastException.
 */
package lib.sdk.core.common.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewBinder {

    /** Sets target (an OnClickListener) on every clickable view under root. */
    public static void bind(View root, Object target) {
        View.OnClickListener listener = (View.OnClickListener) target;
        if (root.isClickable()) {
            root.setOnClickListener(listener);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i), listener);
            }
        }
    }
}
