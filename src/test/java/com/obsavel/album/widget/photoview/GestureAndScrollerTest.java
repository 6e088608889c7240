/*
 * Robolectric tests for the photo view's gesture detector and its scroller variants. A helper
 * builds multi-pointer MotionEvents, which are fed in time order to a detector made by
 * GestureDetectorFactory. An anonymous listener accumulates drag offsets, keeps the last fling x
 * velocity and multiplies scale factors into fields that the assertions read. A second test flings
 * each of three BaseScroller implementations and checks their bounds and their forced finish.
 */
package com.obsavel.album.widget.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obsavel.album.widget.photoview.gestures.GestureDetector;
import com.obsavel.album.widget.photoview.gestures.GestureDetectorFactory;
import com.obsavel.album.widget.photoview.gestures.OnGestureListener;
import com.obsavel.album.widget.photoview.scrollerproxy.BaseScroller;
import com.obsavel.album.widget.photoview.scrollerproxy.GingerbreadScroller;
import com.obsavel.album.widget.photoview.scrollerproxy.IcsScroller;
import com.obsavel.album.widget.photoview.scrollerproxy.PreGingerbreadScroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureAndScrollerTest {
    /**
     * These are written only by the listener. scale starts at 1 so that the product of factors
     * gives the total zoom, and JUnit's new instance per test means no reset is needed.
     */
    float dragX, dragY, flingVx, scale = 1f;

    private final OnGestureListener listener = new OnGestureListener() {
        public void onDrag(float dx, float dy) {
            dragX += dx;
            dragY += dy;
        }

        public void onFling(float startX, float startY, float vx, float vy) {
            flingVx = vx;
        }

        public void onScale(float factor, float fx, float fy) {
            scale *= factor;
        }
    };

    /**
     * xy holds one x,y pair per pointer, with pointer ids 0..n-1, and integer division drops an
     * odd trailing value. Down time is 0, event time is t, the x/y precision is 1, the source is
     * the touchscreen, and all other fields are 0.
     */
    private static MotionEvent event(long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void dragFlingAndPinchReachTheListener() {
        GestureDetector detector = GestureDetectorFactory.create(RuntimeEnvironment.getApplication(), listener);
        // The first move, from (0,0) to (60,80), already counts as a drag, and its whole offset
        // reaches onDrag.
        detector.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 0, 0));
        detector.onTouchEvent(event(10, MotionEvent.ACTION_MOVE, 60, 80));
        assertTrue(detector.isDragging());
        assertEquals(60f, dragX, 0.01f);
        assertEquals(80f, dragY, 0.01f);
        // Two further steps of 100 px per 10 ms end in ACTION_UP, which is expected to report a
        // fling whose x velocity is below zero.
        detector.onTouchEvent(event(20, MotionEvent.ACTION_MOVE, 160, 80));
        detector.onTouchEvent(event(30, MotionEvent.ACTION_UP, 260, 80));
        assertTrue(flingVx < 0);

        detector.onTouchEvent(event(100, MotionEvent.ACTION_DOWN, 0, 0));
        // The second pointer goes down at index 1, which is encoded by shifting the index into the
        // action's pointer-index bits.
        detector.onTouchEvent(event(110, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 300, 300));
        detector.onTouchEvent(event(120, MotionEvent.ACTION_MOVE, 0, 0, 600, 600));
        // Pointer 1 moves from 300 to 600 and then to 900 on both axes while pointer 0 stays at
        // the origin. The expected total 1.5 equals only the span ratio of the last two moves
        // (900/600).
        detector.onTouchEvent(event(130, MotionEvent.ACTION_MOVE, 0, 0, 900, 900));
        assertTrue(detector.isScaling());
        assertEquals(1.5f, scale, 0.01f);
    }

    @Test
    public void scrollersFlingWithinTheirBounds() {
        // Each scroller starts at the origin with an x velocity of 4000, an x range of 0 to 500
        // and a y range of 0 to 0. After 50 ms of looper time, x must have advanced but stayed
        // within 500 while y stays at 0. After forceFinished(true), computeScrollOffset reports
        // false.
        Context context = RuntimeEnvironment.getApplication();
        for (BaseScroller scroller : new BaseScroller[]{new GingerbreadScroller(context), new IcsScroller(context),
                new PreGingerbreadScroller(context)}) {
            scroller.fling(0, 0, 4000, 0, 0, 500, 0, 0, 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertTrue(scroller.computeScrollOffset());
            assertTrue(scroller.getCurrX() > 0 && scroller.getCurrX() <= 500);
            assertEquals(0, scroller.getCurrY());
            scroller.forceFinished(true);
            assertTrue(scroller.isFinished());
            assertFalse(scroller.computeScrollOffset());
        }
    }
}
