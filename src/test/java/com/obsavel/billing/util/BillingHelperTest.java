/*
 * Robolectric tests for the BillingHelper singleton, run against a BillingClient test double whose
 * static state can be reset, seeded with purchases and inspected for launched SKUs. Each test
 * starts from a fresh singleton and a set-up Activity. One test checks that subscribing to an
 * unoffered product launches nothing, then feeds response codes to handleBillingResult and checks
 * the toast text and the listener events. The other checks that restoring first acknowledges a new
 * purchase and reports it as owned only on a later restore.
 */
package com.obsavel.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.xcamera.bvideo.cam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private BillingHelper helper;
    private Activity activity;
    private final List<String> owned = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The static instance field is cleared by reflection so that getInstance builds a new
        // helper. Without this, the helper and its listeners from an earlier test would carry
        // over; BillingClient.reset clears the double's recorded state.
        Field instance = BillingHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingClient.reset();
        helper = BillingHelper.getInstance();
        helper.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs pending main-looper tasks so that callbacks posted by the helper or the client have
     * happened before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a Purchase from JSON whose token is derived from the sku, with purchase state 0 and
     * the given acknowledged flag.
     */
    private static Purchase purchase(String sku, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.9\",\"purchaseToken\":\"tok-" + sku
                + "\",\"purchaseTime\":5,\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}", "sig");
    }

    /**
     * Each restore callback is recorded as "sku=isOwned" in owned; skus may be null or a list.
     */
    private void restore(List<String> skus) {
        helper.queryOwnedPurchases(activity, skus, (sku, isOwned) -> owned.add(sku + "=" + isOwned));
        idle();
    }

    @Test
    public void errorCodesReachTheListenerAndPickTheirToast() {
        helper.subscribe(activity, "camera.month", new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseSuccess(String sku, String orderId, long time, String token) {
                events.add("success " + sku);
            }

            @Override
            public void onPurchaseError(String sku) {
                events.add("error " + sku);
            }
        });
        idle();
        // the store offers no product, so the flow is never launched
        assertTrue(BillingClient.getLaunchedSkus().isEmpty());
        assertTrue(events.isEmpty());

        // Codes and toasts are paired by index, and null means no toast may be shown for that
        // code.
        int[] codes = {0, -2, 2, 3, 1, -1, 7, 6, 5};
        String[] toasts = {null, "Device not supported", "Google Service Unavailable",
                "Google Service Unavailable", null, null, null, "Pay Fail", "Pay Fail"};
        for (int i = 0; i < codes.length; i++) {
            // Clearing toasts first makes getLatestToast reflect only the current code.
            ShadowToast.reset();
            helper.handleBillingResult(new BillingResult(codes[i], ""), "camera.month");
            if (toasts[i] == null) {
                assertNull("code " + codes[i], ShadowToast.getLatestToast());
            } else {
                assertEquals(toasts[i], ((TextView) ShadowToast.getLatestToast().getView()
                        .findViewById(R.id.tv_toast_content)).getText().toString());
            }
        }
        // Eight of the nine codes reach the listener. The first event, from code 0, is an error,
        // so handling code 0 adds no success event.
        assertEquals(codes.length - 1, events.size());
        assertEquals("error camera.month", events.get(0));
    }

    @Test
    public void restoreAcknowledgesNewPurchaseAndReportsOwnedOnlyOnceAcknowledged() throws Exception {
        BillingClient.recordPurchase(purchase("camera.month", false));
        restore(null);
        // acknowledged now, but not yet reported as owned
        assertTrue(owned.isEmpty());

        // Restricting the query to a list without the purchased product reports nothing.
        restore(List.of("camera.year"));
        assertTrue(owned.isEmpty());

        // With no filter, the purchase acknowledged earlier is now reported as owned exactly once.
        restore(null);
        assertEquals(List.of("camera.month=true"), owned);
    }
}
