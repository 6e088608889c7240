/*
 * Shows a tip popup beside a button laid out in a real activity. It checks the popup's text and
 * the bubble background that the position code selects. It also checks that an anchor set to GONE
 * yields null instead of a popup.
 */
package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PopupTipHelperTest {

    @Test
    public void tipShowsUnderAMeasuredVisibleAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Button anchor = new Button(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(200, 80));
        // The anchor gets a fixed 200x80 size, and the main looper is idled so layout runs before
        // the helper inspects the anchor.
        activity.setContentView(root);
        shadowOf(activity.getMainLooper()).idle();

        // The two zeros and the null are passed through as they are. Only the position code is
        // verified, through the resource id that the text background was created from.
        PopupWindow popup = PopupTipHelper.showPopupTip(activity, anchor, R.string.about_content, 0, 0, 2, null);
        assertTrue(popup.isShowing());
        TextView text = (TextView) popup.getContentView().findViewById(R.id.textView_poptipscenter);
        assertEquals(activity.getString(R.string.about_content), text.getText().toString());
        // Position 2 points the bubble to the left.
        assertEquals(R.drawable.pop_up_left,
                ((ShadowDrawable) Shadow.extract(text.getBackground())).getCreatedFromResId());

        anchor.setVisibility(View.GONE);
        // Once the anchor is GONE, the helper returns null instead of showing anything, here with
        // position code 1.
        assertNull(PopupTipHelper.showPopupTip(activity, anchor, R.string.about_content, 0, 0, 1, null));
    }
}
