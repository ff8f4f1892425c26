package app.scroll;

import android.view.MotionEvent;

public class MotionActions {

    /** The pointer index of an ACTION_POINTER_DOWN/UP action. */
    public static int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
