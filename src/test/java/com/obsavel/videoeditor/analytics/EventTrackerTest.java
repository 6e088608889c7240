/*
 * Logs four events through EventTracker and reads back the names and action parameters recorded on
 * the FirebaseAnalytics instance of the same context. Indexes are counted from the size before
 * logging, so events recorded earlier do not shift them.
 */
package com.obsavel.videoeditor.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void eventNamesAndLabelsFollowTheFirebaseRules() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        EventTracker tracker = EventTracker.getInstance(context);
        int before = analytics.eventNames.size();

        tracker.logEvent("SUB_CLICK", "点击订阅");
        tracker.logEvent("1-click", "x");
        // A null label is accepted, and the space and the dot in the name both become underscores.
        tracker.logEvent("open camera.now", null);
        String longName = "a2345678901234567890123456789012345678901234567890";
        StringBuilder longLabel = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            longLabel.append('l');
        }
        // The name is 50 characters and the label 120, so both are cut: the name to its first 40
        // characters and the label to 100.
        tracker.logEvent(longName, longLabel.toString());

        assertEquals("SUB_CLICK", analytics.eventNames.get(before));
        assertEquals("点击订阅", analytics.eventParams.get(before).getString("action"));
        // A name not starting with a letter gets a "K"; other characters become "_".
        assertEquals("K1_click", analytics.eventNames.get(before + 1));
        assertEquals("open_camera_now", analytics.eventNames.get(before + 2));
        // At most 40 characters of name and 100 of label.
        assertEquals(longName.substring(0, 40), analytics.eventNames.get(before + 3));
        assertEquals(100, analytics.eventParams.get(before + 3).getString("action").length());
    }
}
