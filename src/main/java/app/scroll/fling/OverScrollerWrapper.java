/*
 * Adapts an android.widget.OverScroller to the ScrollerBase interface and forwards position, fling
 * and finish calls to it unchanged. The one added behavior is in computeScrollOffset, which
 * advances the animation by one extra step after a caller sets pendingScrollStart.
 */
package app.scroll.fling;

import android.content.Context;
import android.widget.OverScroller;

public class OverScrollerWrapper extends ScrollerBase {
    public final OverScroller scroller;

    /**
     * When true, the next computeScrollOffset call advances the scroller twice, discards the first
     * result, and then clears this flag.
     */
    public boolean pendingScrollStart = false;

    public OverScrollerWrapper(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        if (pendingScrollStart) {
            scroller.computeScrollOffset();
            pendingScrollStart = false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }
}
