/*
 * Unit tests scrolling helpers and server-code mapping with no account server. ev builds
 * multi-pointer MotionEvents from flat id, x, y triples. One test checks that PointerScroller
 * turns them into drag and fling callbacks across a pointer switch. Another compares
 * OverScrollerWrapper with SimpleScroller after a long fling. The last checks how CodeType maps
 * codes to messages and string ids.
 */
package sdktest;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import app.scroll.fling.OverScrollerWrapper;
import app.scroll.fling.SimpleScroller;
import app.scroll.touch.GestureScroller;
import app.scroll.touch.PointerScroller;

import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollCodeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /** p: id, x, y of each pointer. */
    private static MotionEvent ev(long t, int action, float... p) {
        // Each pointer takes three values, and any leftover ones are dropped by the integer
        // division. For example, (0,100,130,1,300,500) gives two pointers.
        int n = p.length / 3;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = (int) p[3 * i];
            pc[i] = new PointerCoords();
            pc[i].x = p[3 * i + 1];
            pc[i].y = p[3 * i + 2];
        }
        // The call passes downTime 0 and scale 1. All other flags, device, source, meta and button
        // values are 0.
        return MotionEvent.obtain(0, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pointerScrollerDragsSwitchesPointerAndFlings() {
        PointerScroller s = new PointerScroller(ctx);
        s.setListener(new GestureScroller.Listener() {
            public void onDrag(float dx, float dy) { heard.add("drag " + dx + " " + dy); }
            public void onFling(float x, float y, float vx, float vy) {
                // vy is logged only as a sign and size test. It is below -1000 although the finger
                // moved to larger y, so the reported fling velocity is opposite to the finger's
                // motion, as the -0.0 for vx also shows.
                heard.add("fling " + x + " " + y + " " + vx + " " + (vy < -1000));
            }
        });
        int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The 3 px move emits nothing. The move to 130 reports 30, measured from the down point at
        // 100, so the small move is held back, not lost.
        s.onTouchEvent(ev(0, MotionEvent.ACTION_DOWN, 0, 100, 100));
        s.onTouchEvent(ev(10, MotionEvent.ACTION_MOVE, 0, 100, 103));
        s.onTouchEvent(ev(20, MotionEvent.ACTION_MOVE, 0, 100, 130));
        // The pointer index is in the action's index bits. Adding pointer 1 emits no drag, and the
        // next move reports only pointer 0's 10 px.
        s.onTouchEvent(ev(30, MotionEvent.ACTION_POINTER_DOWN | 1 << shift, 0, 100, 130, 1, 300, 500));
        s.onTouchEvent(ev(40, MotionEvent.ACTION_MOVE, 0, 100, 140, 1, 300, 510));
        // With no index bits the lifted pointer is index 0, id 0. Tracking passes to id 1, giving
        // drags of 20 and 30 from 510.
        s.onTouchEvent(ev(50, MotionEvent.ACTION_POINTER_UP, 0, 100, 140, 1, 300, 510));
        s.onTouchEvent(ev(60, MotionEvent.ACTION_MOVE, 1, 300, 530));
        s.onTouchEvent(ev(70, MotionEvent.ACTION_MOVE, 1, 300, 560));
        // The final 30 px move comes as a fling at (300, 590) instead of a drag.
        s.onTouchEvent(ev(80, MotionEvent.ACTION_UP, 1, 300, 590));
        assertEquals(List.of("drag 0.0 30.0", "drag 0.0 10.0", "drag 0.0 20.0", "drag 0.0 30.0",
                "fling 300.0 590.0 -0.0 true"), heard);

        heard.clear();
        s.onTouchEvent(ev(1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        s.onTouchEvent(ev(2000, MotionEvent.ACTION_MOVE, 0, 0, 40));
        // At 40 px per second no fling is heard, and the last 40 px move is not sent as a drag.
        s.onTouchEvent(ev(3000, MotionEvent.ACTION_UP, 0, 0, 80));
        assertEquals(List.of("drag 0.0 40.0"), heard);
    }

    @Test
    public void flingScrollers() {
        OverScrollerWrapper w = new OverScrollerWrapper(ctx);
        SimpleScroller s = new SimpleScroller(ctx);
        for (OverScrollerWrapper o : List.of(w, s)) {
            // The arguments are start 0,0, velocity 0,3000, x bounds 0..0, y bounds 0..100000 and
            // no overscroll.
            o.fling(0, 0, 0, 3000, 0, 0, 0, 100000, 0, 0);
        }
        // Under Robolectric this moves the shadow clock on by 60 s, so both flings have run out.
        SystemClock.sleep(60_000);
        w.pendingScrollStart = true;
        s.pendingScrollStart = true;
        // The wrapper returns false and clears pendingScrollStart. SimpleScroller reports one more
        // step before returning false.
        assertFalse(w.computeScrollOffset());
        assertFalse(w.pendingScrollStart);
        assertTrue(s.computeScrollOffset());
        assertFalse(s.computeScrollOffset());
        // Both end at the inner scroller's final Y.
        assertEquals(s.scroller.getFinalY(), w.getCurrY());
        assertEquals(s.getCurrY(), w.getCurrY());
    }

    @Test
    public void codeTypes() {
        CodeType c = CodeType.COMMON_TYPE;
        assertEquals("邮箱不存在", c.getCodeType(30031));
        assertEquals(R.string.not_exist_email, c.getStringId(30031));
        assertEquals(CodeType.USER_ERROR.getMsg(), c.getCodeType(10009));
        assertEquals(CodeType.USER_ERROR.getStringId(), c.getStringId(10009));
        // An unknown code gives an empty message and the network_error string id.
        assertEquals("", c.getCodeType(12345));
        assertEquals(R.string.network_error, c.getStringId(12345));
        // The check compares text, so 429 only has to resolve to the same wording as
        // network_error.
        assertEquals(ctx.getString(R.string.network_error), ctx.getString(c.getStringId(429)));
    }
}
