/*
 * Checks under Robolectric that the about dialog, built on a bare activity with the platform
 * dialog theme, fills its title and body views and is dismissed by its OK button.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    @Test
    public void showsNameVersionAndTextAndOkCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AboutDialog dialog = new AboutDialog(activity, android.R.style.Theme_Dialog);
        dialog.show();
        // The title is matched against a fixed literal, while the body is matched against the
        // string resource, so a change to either text must be mirrored here.
        assertEquals("VCamera 1.0", ((TextView) dialog.findViewById(R.id.about_tx1)).getText().toString());
        assertEquals(activity.getString(R.string.about_content),
                ((TextView) dialog.findViewById(R.id.about_tx3)).getText().toString());
        // Showing is asserted before the click, so the false result afterwards can only come from
        // the OK click dismissing the dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
