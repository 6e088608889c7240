/*
 * Checks the time helpers. It covers the separated and compact forms of formatTime and the elapsed
 * time since a start mark. It also covers a per-view guard that flags a click as a fast double
 * click when it comes within the given interval of that view's last accepted click.
 */
package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void formatsTimeAsTextOrStamp() {
        TimeZone saved = TimeZone.getDefault();
        // Pins the default zone to UTC for the calls and restores it in finally. The expected
        // strings then do not depend on the machine's zone, and other tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long millis = 1700000000123L; // 2023-11-14 22:13:20.123 UTC
            assertEquals("2023-11-14 22:13:20.123", TimeUtil.formatTime(millis, true));
            assertEquals("20231114221320123", TimeUtil.formatTime(millis, false));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void elapsedTimeCountsFromTheMark() {
        TimeUtil.markStart();
        long elapsed = TimeUtil.elapsedSinceStart();
        assertTrue(elapsed >= 0 && elapsed < 1000);
    }

    @Test
    public void doubleClickGuardPerView() throws Exception {
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        TimeUtil guard = TimeUtil.getInstance();
        assertFalse(guard.isFastDoubleClick(first, 300));
        // Views are tracked separately, so the first click on second is accepted even though first
        // was clicked just before.
        assertFalse(guard.isFastDoubleClick(second, 300));
        Thread.sleep(5);
        // The click on first comes about 5 ms after its accepted click, which is inside 300 ms, so
        // it counts as a double click.
        assertTrue(guard.isFastDoubleClick(first, 300));
        Thread.sleep(20);
        // A click is accepted again once the interval has passed since the last accepted one.
        assertFalse(guard.isFastDoubleClick(first, 10));
    }
}
