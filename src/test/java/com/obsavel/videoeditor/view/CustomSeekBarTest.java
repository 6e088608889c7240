/*
 * Drives the custom seek bar with touch events after one layout and draw, and checks how a touch
 * point maps to progress in both orientations. The track is inset by half the 20 px thumb at each
 * end. Progress is the touch distance along that inset span as a share of its length. Values
 * outside 0 to 100 are dropped, and a bar without drawables ignores touches.
 */
package com.obsavel.videoeditor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomSeekBarTest {

    /**
     * Orientation 0 is horizontal and 1 is vertical, and the initial value is 25; the bar is laid
     * out and drawn once so it has its size before any touch.
     */
    private static CustomSeekBar bar(int orientation, int width, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barBackground, "@drawable/empty_photo")
                .addAttribute(R.attr.barProgressDrawable, "@drawable/btn_ad_open")
                .addAttribute(R.attr.barThumb, "@drawable/btn_ad_download")
                .addAttribute(R.attr.barThumbSize, "20px")
                .addAttribute(R.attr.barProgressThickness, "4px")
                .addAttribute(R.attr.barOrientation, String.valueOf(orientation))
                .addAttribute(R.attr.barProgressValue, "25")
                .build();
        CustomSeekBar bar = new CustomSeekBar(activity, attrs);
        bar.layout(0, 0, width, height);
        bar.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return bar;
    }

    private static void touch(CustomSeekBar bar, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void horizontalTouchSetsProgressAlongTheTrack() {
        CustomSeekBar bar = bar(0, 200, 40);
        assertEquals(25, bar.getProgress());
        final List<Integer> reported = new ArrayList<Integer>();
        bar.setOnSeekBarChangeListener(new CustomSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(android.view.View seekBar, int progress) {
                reported.add(progress);
            }
        });
        // The track spans 10..190: x 100 is half way.
        touch(bar, MotionEvent.ACTION_DOWN, 100, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 100, 20);
        // (100 - 10) / 180 = 0.5, so the move gives 50.
        assertEquals(50, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, 190, 20);
        // The end of the track, (190 - 10) / 180 = 1, gives 100.
        assertEquals(100, bar.getProgress());
        // Past the end the value is out of range and dropped.
        touch(bar, MotionEvent.ACTION_MOVE, 199, 20);
        assertEquals(100, bar.getProgress());
        // The listener saw 50 and 100 once each, and the out-of-range move reported nothing.
        assertEquals("[50, 100]", reported.toString());
    }

    @Test
    public void verticalTouchCountsFromTheBottom() {
        CustomSeekBar bar = bar(1, 40, 200);
        // Measured up from the bottom end at 190: (190 - 145) / 180 = 0.25, so 25.
        touch(bar, MotionEvent.ACTION_MOVE, 20, 145);
        assertEquals(25, bar.getProgress());
    }

    @Test
    public void barWithoutDrawablesIgnoresTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No attributes means no drawables, so touches leave progress at 0.
        CustomSeekBar bar = new CustomSeekBar(activity, Robolectric.buildAttributeSet().build());
        touch(bar, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bar, MotionEvent.ACTION_MOVE, 10, 10);
        assertEquals(0, bar.getProgress());
    }
}
