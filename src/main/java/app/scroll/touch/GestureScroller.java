/*
 * Turns a stream of touch events into drag deltas and fling velocities for a Listener. ACTION_DOWN
 * obtains a VelocityTracker and records the anchor position. ACTION_MOVE reports deltas once the
 * movement passes the touch slop, moving the anchor after each report. ACTION_UP turns the tracked
 * velocity into a fling if it is fast enough. UP and CANCEL both recycle the tracker and end the
 * drag, so the public activeX/activeY and the dragging flag carry state across one gesture only.
 */
package app.scroll.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/** Tells its listener of drags (past the touch slop) and flings. */
public class GestureScroller {

    public interface Listener {
        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);
    }

    /** Last position of the active pointer. */
    public float activeX;
    public float activeY;

    /**
     * All three values are scaled for screen density: the slop is in pixels and the velocities are
     * in pixels per second.
     */
    private final float touchSlop;
    private final float minFlingVelocity;
    private final float maxFlingVelocity;
    /**
     * Non-null only from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private Listener listener;

    public GestureScroller(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads the x of pointer index 0. Every position read in onTouchEvent goes through these two
     * methods.
     */
    public float getActiveX(MotionEvent event) {
        return event.getX();
    }

    public float getActiveY(MotionEvent event) {
        return event.getY();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match no case and
        // are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                activeX = getActiveX(event);
                activeY = getActiveY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                final float dx = x - activeX;
                final float dy = y - activeY;
                if (!dragging) {
                    // The distance is Euclidean and measured from the down point. With a touch
                    // slop of 16, a move of (10,12) has length 15.6 and is not a drag, while
                    // (12,12) has length 17.0 and starts one. That first delta includes the slop
                    // distance.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    if (listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    // The anchor moves only while dragging, so before the slop is passed the
                    // distance keeps growing from the down point.
                    activeX = x;
                    activeY = y;
                }
                // Guards against an ACTION_MOVE that arrives without a prior ACTION_DOWN.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    activeX = getActiveX(event);
                    activeY = getActiveY(event);
                    velocityTracker.addMovement(event);
                    // A unit of 1000 gives pixels per second, and each axis is capped at
                    // maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float vx = velocityTracker.getXVelocity();
                    final float vy = velocityTracker.getYVelocity();
                    if (listener != null
                            && Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
                        listener.onFling(activeX, activeY, -vx, -vy);
                    }
                }
                // fall through: the gesture ends
            case MotionEvent.ACTION_CANCEL:
                // Recycling returns the tracker to the pool, and setting the field to null stops a
                // later event from using it.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
                break;
        }
        // Returns true for every action, including the ignored ones.
        return true;
    }
}
