/*
 * Opens the upsell screen with fromType 1 and checks that its toolbar shows the
 * vip_but_top_tip_pip string. It taps both price buttons, then hands back a canceled purchase
 * result. Afterwards the subscription flag must still be false, and the price area and the month
 * button must stay visible.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obsavel.videoeditor.SettingsUtil;
import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The upsell screen stays locked for a non-subscriber on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaterialPlayOrAdActivityTest {

    @Test
    public void nonSubscriberSeesOffersAndAFailedPurchaseUnlocksNothing() {
        Intent intent = new Intent().putExtra("fromType", 1);
        MaterialPlayOrAdActivity activity =
                Robolectric.buildActivity(MaterialPlayOrAdActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.vip_but_top_tip_pip),
                ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        View month = activity.findViewById(R.id.tv_price_month_btn);
        month.performClick();
        activity.findViewById(R.id.tv_price_year_btn).performClick();
        // Runs the tasks the two clicks posted to the main looper before the purchase result is
        // delivered.
        ShadowLooper.idleMainLooper();
        // A purchase flow that came back without a purchase.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 1);
        // Request code 10001 with a canceled result and response code 1 is passed straight to
        // onActivityResult.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, data);
        assertFalse(SettingsUtil.isSubscribed(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_price).getVisibility());
        assertEquals(View.VISIBLE, month.getVisibility());
    }
}
