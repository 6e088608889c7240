/*
 * Checks the toast helper through Robolectric's ShadowToast. Plain messages reuse one shared
 * toast, and each call replaces its text, duration and gravity. A styled toast is a separate
 * instance with its own layout. shownText reads the text from the app's tv_toast_content view in
 * every case.
 */
package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    /**
     * Fails with a clear message when the toast's view has no tv_toast_content. That failure means
     * the helper did not inflate the app's own layout.
     */
    private static String shownText(Toast toast) {
        TextView text = (TextView) toast.getView().findViewById(R.id.tv_toast_content);
        assertNotNull("toast uses the app's layout", text);
        return text.getText().toString();
    }

    @Test
    public void showsTheTextInTheAppsToastLayout() {
        ToastHelper.showStringRes(R.string.app_exit_toast_tips);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Press back again to exit", shownText(toast));
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());

        // One toast is shared: the next message replaces its text.
        ToastHelper.showTextWithDuration("second", Gravity.TOP, 3000);
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("second", shownText(toast));
        // The request for 3000 ms comes back as LENGTH_LONG. So the helper turns a millisecond
        // count into one of the two toast duration constants.
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.TOP, toast.getGravity());
    }

    @Test
    public void styledToastUsesItsOwnLayoutOnce() {
        ToastHelper.showStyledToast("styled", -1, Toast.LENGTH_LONG, 0, 0);
        Toast styled = ShadowToast.getLatestToast();
        assertEquals("styled", shownText(styled));
        ToastHelper.showText("plain");
        Toast plain = ShadowToast.getLatestToast();
        assertEquals("plain", shownText(plain));
        // After a styled toast, a plain message must produce a different Toast object, so the
        // styled one is not reused.
        assertEquals(false, styled == plain);
    }
}
