/*
 * Robolectric tests drive the subscription screen through its views and check what it shows and
 * stores: prices from recorded product details, the subscriber and non-subscriber layouts, the
 * purchase and restore flows, the back-button offer, the terms link and two broadcasts. setUp
 * clears the billing helper singleton and the billing client's recorded state, initialises a fresh
 * helper, and registers a Flags listener on the default EventBus, so every VIP flag posted during
 * a test lands in flags.got. Clicks and billing results arrive as posted work, so the helpers
 * drain the main looper after each action before anything is asserted.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.event.FlagHolder;
import com.xcamera.bvideo.cam.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test method runs on a new instance, so the fields below, flags included, start empty for
 * every test.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayListActivityTest {
    private Application app;
    private ActivityController<GooglePayListActivity> controller;
    private GooglePayListActivity activity;
    private final Flags flags = new Flags();

    /** What the camera screen hears: the VIP flag posted on EventBus. */
    public static class Flags {
        /**
         * Values are kept in arrival order, and tests compare the whole list, so List.of(true)
         * means exactly one post, carrying true.
         */
        final List<Boolean> got = new ArrayList<>();

        @Subscribe
        public void on(FlagHolder holder) {
            got.add(holder.getValue());
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static instance field is set to null by reflection, so getInstance below builds a
        // new helper instead of reusing one left by an earlier test.
        Field instance = BillingHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears recorded product details, purchases, launched SKUs and the setup response code so
        // one test's billing state cannot leak into the next.
        BillingClient.reset();
        BillingHelper.getInstance().init();
        // The default bus is process-wide, so the matching unregister in tearDown keeps an old
        // test's Flags from collecting events in later tests.
        EventBus.getDefault().register(flags);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(flags);
        // re-arms ButterKnife's debounced clicks for the next test
        idle();
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the simulated clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a purchase from JSON with the given product id and acknowledged flag; the token is
     * derived from the SKU, so "camera.month" gets "tok-camera.month" and different SKUs never
     * share a token.
     */
    static Purchase purchase(String sku, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.7\",\"purchaseToken\":\"tok-" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}", "sig");
    }

    static String lastToast() {
        // Reads the text of the custom toast layout; if no toast has been shown getLatestToast
        // returns null and this throws, so tests that expect no toast check getLatestToast
        // directly.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content))
                .getText().toString();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // when the test reads them.
        controller = Robolectric.buildActivity(GooglePayListActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Draining the looper after performClick lets any billing call or screen change the click
        // posts finish before the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    private void assertNotVipLayout() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(activity.getString(R.string.vcamera_vip), text(R.id.tv_vip_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_expire_date).getVisibility());
    }

    private void assertVipLayout() {
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(activity.getString(R.string.remove_ads_purchased), text(R.id.tv_vip_state));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_expire_date).getVisibility());
    }

    @Test
    public void openWithoutProductDetailsShowsDashes() {
        open();
        assertEquals("----", text(R.id.btn_purchase_month));
        assertEquals("----", text(R.id.btn_purchase_year));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingProgress).getVisibility());
        assertNotVipLayout();
    }

    @Test
    public void openShowsPricesTheStoreOffers() throws Exception {
        BillingClient.recordSkuDetails(new SkuDetails("{\"productId\":\"camera.month\",\"price\":\"$2.99\"}"));
        BillingClient.recordSkuDetails(new SkuDetails("{\"productId\":\"camera.year\",\"price\":\"$19.99\"}"));
        // what the home screen does at start
        BillingHelper.getInstance().querySubscriptions(app, null);
        idle();
        open();
        // The month price is shown inline, while the year button shows the trial text and the year
        // price moves into the description line below it.
        assertEquals("$2.99 / month", text(R.id.btn_purchase_month));
        assertEquals(activity.getString(R.string.string_vip_keep_try), text(R.id.btn_purchase_year));
        assertEquals("3 days free, then $19.99 per year", text(R.id.tv_per_year_des));
        assertNotVipLayout();
    }

    @Test
    public void openAsSubscriberShowsPurchasedLayout() {
        SettingsUtil.setSubscribed(app, true);
        open();
        assertVipLayout();
    }

    @Test
    public void monthPurchaseStaysOpenUntilTheStoreCompletesIt() throws Exception {
        BillingClient.recordSkuDetails(new SkuDetails("{\"productId\":\"camera.month\",\"price\":\"$2.99\"}"));
        open();
        click(R.id.btn_purchase_month);
        // Only the month SKU is launched, and the stored flag and layout stay unchanged until the
        // store reports the purchase.
        assertEquals(List.of("camera.month"), BillingClient.getLaunchedSkus());
        assertFalse(SettingsUtil.isSubscribed(app));
        assertNotVipLayout();

        // The completed purchase is unacknowledged; once delivered, the flag is stored, the layout
        // switches, a toast is shown and exactly one true flag is posted.
        BillingClient.completePurchaseFlow(purchase("camera.month", false));
        idle();
        assertTrue(SettingsUtil.isSubscribed(app));
        assertVipLayout();
        assertEquals("成功", lastToast());
        assertEquals(List.of(true), flags.got);
    }

    @Test
    public void yearPurchaseLaunchesYearFlow() throws Exception {
        BillingClient.recordSkuDetails(new SkuDetails("{\"productId\":\"camera.year\",\"price\":\"$19.99\"}"));
        open();
        // The year purchase is bound to the rl_btn_purchase_year container, not to the
        // btn_purchase_year text inside it.
        click(R.id.rl_btn_purchase_year);
        assertEquals(List.of("camera.year"), BillingClient.getLaunchedSkus());
        assertFalse(SettingsUtil.isSubscribed(app));
    }

    @Test
    public void purchaseWithBillingUnavailableShowsErrorAndStaysUnpaid() {
        // Response code 3 is BILLING_UNAVAILABLE in the billing library; the subscribed flag is
        // set first so the test shows the failure clears it.
        BillingClient.setSetupResponseCode(3);
        SettingsUtil.setSubscribed(app, true);
        open();
        click(R.id.btn_purchase_month);
        // No flow is launched, and the stale subscribed flag is turned off along with the layout.
        assertTrue(BillingClient.getLaunchedSkus().isEmpty());
        assertEquals("Google Service Unavailable", lastToast());
        assertFalse(SettingsUtil.isSubscribed(app));
        assertNotVipLayout();
    }

    /**
     * Registers a package under the Play Store name; restore only queries purchases when it is
     * present, as restoreWithoutPlayStoreOnlyShowsWaitDialog shows.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @Test
    public void restoreWithNothingOwnedClearsVip() {
        installPlayStore();
        SettingsUtil.setSubscribed(app, true);
        open();
        click(R.id.btn_restore);
        // With no purchases owned, restore clears the flag, shows the failure toast, posts exactly
        // one false and dismisses its wait dialog.
        assertFalse(SettingsUtil.isSubscribed(app));
        assertEquals(activity.getString(R.string.remove_ads_checking_failed), lastToast());
        assertEquals(List.of(false), flags.got);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotVipLayout();
    }

    @Test
    public void restoreWithOwnedSubscriptionMakesVip() throws Exception {
        installPlayStore();
        // An acknowledged year purchase is already owned before the screen opens, so restore finds
        // it and turns VIP on.
        BillingClient.recordPurchase(purchase("camera.year", true));
        open();
        click(R.id.btn_restore);
        assertTrue(SettingsUtil.isSubscribed(app));
        assertEquals(activity.getString(R.string.remove_ads_checking_succeed), lastToast());
        assertVipLayout();
    }

    @Test
    public void restoreWithoutPlayStoreOnlyShowsWaitDialog() {
        SettingsUtil.setSubscribed(app, true);
        open();
        click(R.id.btn_restore);
        // Without the store package the wait dialog stays open, the stored flag is untouched and
        // no toast of any kind appears.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(SettingsUtil.isSubscribed(app));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backOffersVipOncePerDayThenCloses() {
        // ad_state is stored as 1 before opening; with it, the first back click shows a dialog
        // instead of closing and raises the prompt count to 1, and the next back press finishes.
        app.getSharedPreferences("app_settings", 0).edit().putInt("ad_state", 1).commit();
        open();
        click(R.id.btn_back);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(1, SettingsUtil.getPromptCount(app));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backForSubscriberClosesAtOnce() {
        // The same ad_state, but for a subscriber the back click finishes at once and no dialog is
        // ever created.
        app.getSharedPreferences("app_settings", 0).edit().putInt("ad_state", 1).commit();
        SettingsUtil.setSubscribed(app, true);
        open();
        click(R.id.btn_back);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsLinkOpensTermsPage() {
        open();
        click(R.id.ll_vip_term_privacy);
        // getNextStartedActivity removes the intent from the queue; building the terms screen from
        // that same intent checks that the screen really renders its text.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingTermsPrivacyActivity.class.getName(), next.getComponent().getClassName());
        SettingTermsPrivacyActivity terms = Robolectric.buildActivity(SettingTermsPrivacyActivity.class, next).setup().get();
        assertEquals(terms.getString(R.string.billing_terms_privacy_text),
                ((TextView) terms.findViewById(R.id.tv_terms_privacy)).getText().toString());
    }

    @Test
    public void downloadBroadcastShowsSuccessDialogAndInstallClosesIt() {
        open();
        // Both actions reach receivers the screen registers itself; the looper must be drained
        // before a broadcast is delivered, and the second action dismisses the same dialog the
        // first one opened.
        activity.sendBroadcast(new Intent("ad_download_to_gp"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        activity.sendBroadcast(new Intent("ad_install_pip"));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void purchaseCompletedAfterPageClosedStillMakesVip() throws Exception {
        BillingClient.recordSkuDetails(new SkuDetails("{\"productId\":\"camera.month\",\"price\":\"$2.99\"}"));
        open();
        click(R.id.btn_purchase_month);
        // The screen is destroyed before the store reports the purchase, yet the subscription is
        // still stored, so the result does not depend on the activity being alive.
        controller.pause().stop().destroy();
        BillingClient.completePurchaseFlow(purchase("camera.month", false));
        idle();
        assertTrue(SettingsUtil.isSubscribed(app));
    }
}
