/*
 * Drives BillingManager against IabHelper, whose recorded SKU details, purchases and pending
 * purchase flow the tests set through its static methods, then reads back what the manager
 * reports. Every reply reaches handler on the main looper, which appends msg.what and msg.obj to
 * codes and objs in arrival order, so a test sees replies only after it idles that looper. The
 * manager singleton and the helper's recorded state are both static, so setUp and tearDown clear
 * them around every test.
 */
package billing.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.billing.util.IabHelper;
import com.obsavel.videoeditor.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Purchase JSON for the two SKUs, each with purchaseState 0 and its own orderId, so a test can
     * tell which purchase the inventory kept.
     */
    private static final String MONTH = "{\"productId\":\"camera.month\",\"orderId\":\"GPA.1\",\"purchaseState\":0}";
    private static final String YEAR = "{\"productId\":\"camera.year\",\"orderId\":\"GPA.2\",\"purchaseState\":0}";

    private final List<Integer> codes = new ArrayList<>();
    private final List<Object> objs = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
            objs.add(msg.obj);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        IabHelper.reset();
        // Nulling the singleton makes getInstance build a fresh manager, so no setup result from
        // an earlier test carries over.
        BillingManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The manager and the store stand-in are static: leave no purchase behind for other classes' tests. */
    @After
    public void tearDown() {
        IabHelper.reset();
        BillingManager.instance = null;
    }

    /** Runs the main looper until the manager's worker threads have answered n messages. */
    private void awaitCodes(int n) throws InterruptedException {
        // Polls at most 200 times with 10 ms of real sleep each, about 2 s in all, because the
        // replies come from worker threads; it never fails by itself, so a timeout shows up in the
        // caller's assertion.
        for (int i = 0; i < 200 && codes.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BillingManager initialized() throws InterruptedException {
        BillingManager manager = BillingManager.getInstance();
        manager.initialize(activity, handler, 0, "subs");
        // Idling delivers the setup result to the manager before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void initializeLoadsPricesAndFindsNothingOwned() throws Exception {
        // Subscribed is set true first, so the assertion below shows that initializing with
        // nothing owned clears it.
        SettingsUtil.setSubscribed(activity, true);
        IabHelper.recordSkuDetails("subs", "{\"productId\":\"camera.month\",\"price\":\"$2.99\",\"title\":\"Month\"}");
        BillingManager manager = initialized();

        assertEquals("$2.99", manager.inventory.getSkuDetails("camera.month").getPrice());
        assertFalse(manager.subscribed);
        assertEquals("", manager.currentSku);
        assertFalse(SettingsUtil.isSubscribed(activity));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("home_google_play_up", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void initializeWithSignedOwnedPurchaseSubscribes() throws Exception {
        // A signed YEAR purchase recorded before initialize is found during setup.
        IabHelper.recordPurchase("subs", YEAR, "sig-year");
        BillingManager manager = initialized();

        assertTrue(manager.subscribed);
        assertEquals("camera.year", manager.currentSku);
        assertTrue(SettingsUtil.isSubscribed(activity));
    }

    @Test
    public void launchPurchaseOpensFlowThatOnlyTheStoreEnds() throws Exception {
        BillingManager manager = initialized();
        manager.launchPurchase(activity, handler, "camera.month", "subs");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("camera.month"), IabHelper.getLaunchedSkus());
        // Launching posts nothing and saves nothing; only completePurchaseFlow(0, ...) yields code
        // 0 with an owned SkuEntry and the saved SKU.
        assertTrue(codes.isEmpty());
        assertEquals("", manager.loadSku(activity, "camera.month"));

        IabHelper.completePurchaseFlow(0, MONTH, "sig-month");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0), codes);
        assertTrue(((SkuEntry) objs.get(0)).owned);
        assertEquals("camera.month", manager.loadSku(activity, "camera.month"));
    }

    @Test
    public void purchaseFlowErrorsMapToHandlerCodes() throws Exception {
        BillingManager manager = BillingManager.getInstance();
        // setup has not finished yet
        manager.launchPurchase(activity, handler, "camera.month", "subs");
        shadowOf(Looper.getMainLooper()).idle();
        // Before initialize has run, a launch is answered with 1001 instead of opening a flow.
        assertEquals(List.of(1001), codes);

        manager.launchPurchase(activity, handler, "camera.month", "subs");
        IabHelper.completePurchaseFlow(7, null, null);
        manager.launchPurchase(activity, handler, "camera.year", "subs");
        IabHelper.completePurchaseFlow(1, null, null);
        // Both flows complete before the single idle, so codes holds every reply in launch order.
        shadowOf(Looper.getMainLooper()).idle();
        // 7 = already owned, saved as owned; anything else failed
        assertEquals(List.of(1001, 1, 2), codes);
        assertEquals("camera.month", manager.loadSku(activity, "camera.month"));
    }

    @Test
    public void queryPurchasesReportsWhichSkuIsOwned() throws Exception {
        BillingManager manager = initialized();
        manager.queryPurchases(handler, activity, "subs");
        // queryPurchases answers from worker threads: with nothing owned it posts 1 then 4, with
        // MONTH owned 2 then 4, and the owned purchase lands in the inventory.
        awaitCodes(2);
        assertEquals(List.of(1, 4), codes);

        codes.clear();
        IabHelper.recordPurchase("subs", MONTH, "sig-month");
        manager.queryPurchases(handler, activity, "subs");
        awaitCodes(2);
        assertEquals(List.of(2, 4), codes);
        assertEquals("GPA.1", manager.inventory.getPurchase("camera.month").getOrderId());
    }
}
