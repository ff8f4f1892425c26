package app.scroll.touch;

import android.content.Context;
import android.view.MotionEvent;

import app.scroll.MotionActions;

/**
 * A gesture scroller that keeps following one active pointer when another pointer is lifted
 * ({@link MotionEvent#ACTION_POINTER_UP}).
 */
public class PointerScroller extends GestureScroller {
    public final static int INVALID_POINTER_ID = -1;

    public int activePointerId = INVALID_POINTER_ID;
    public int activePointerIndex = 0;

    public PointerScroller(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // ACTION_POINTER_UP is not among the gesture actions, so on entering this branch
                // another pointer is still down.
                final int pointerIndex = MotionActions.getActionIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // The active pointer went up: switch to the other one
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    // Move the reference coordinates to the new pointer so the next move measures
                    // from it, not from the lifted finger.
                    activeX = event.getX(newPointerIndex);
                    activeY = event.getY(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;
        }
        // findPointerIndex gives -1 when the id is not in this event; getActiveX and getActiveY
        // then fall back to the first pointer. With no active pointer, id 0 is looked up.
        activePointerIndex = event.findPointerIndex(activePointerId != INVALID_POINTER_ID
                ? activePointerId
                : 0);
        // An IllegalArgumentException from the base handler is swallowed and the event still
        // counts as consumed.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) { // Ignore
            return true;
        }
    }

    @Override
    public float getActiveX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            // Fall back to the first pointer if the index is invalid
            return event.getX();
        }
    }

    @Override
    public float getActiveY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            // Fall back to the first pointer if the index is invalid
            return event.getY();
        }
    }
}
