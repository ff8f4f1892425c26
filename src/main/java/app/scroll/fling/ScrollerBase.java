/*
 * An abstract scroller contract: a fling call takes a start position, velocities, min/max bounds
 * on both axes and overscroll amounts, alongside position, status and finish members.
 */
package app.scroll.fling;

public abstract class ScrollerBase {

    public abstract boolean computeScrollOffset();

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
            int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);
}
