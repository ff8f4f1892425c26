/*
 * Same as OverScrollerWrapper, except computeScrollOffset advances exactly once per call and
 * ignores pendingScrollStart.
 */
package app.scroll.fling;

import android.content.Context;

public class SimpleScroller extends OverScrollerWrapper {

    public SimpleScroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
