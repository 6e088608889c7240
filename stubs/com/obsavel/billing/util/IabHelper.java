// Stand-in for the in-app billing v3 helper classes (IabHelper sample code over the Play Store's
// billing service, not served). It talks to no store and answers UNPAID: setup succeeds, the
// inventory and the service hold nothing, and a started purchase flow never completes by itself.
// Only a test's own call (recordPurchase, recordSkuDetails, completePurchaseFlow) puts anything in
// the store. Callbacks come on the main thread.
package com.obsavel.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one static store for the whole process: the test hooks fill it, and the inner service,
 * queryInventoryAsync and consumeAsync read it, so every helper sees the same purchases until
 * reset. The sample helper binds to the billing service and queries or consumes on a worker
 * thread; this one binds nothing. Here enableDebugLogging and flagEndAsync do nothing, and dispose
 * only sets a flag that launchPurchaseFlow alone checks. queryInventoryAsync ignores moreSkus and
 * returns every recorded detail of any type. launchPurchaseFlow ignores the activity and request
 * code, always uses item type inapp and only keeps the listener for completePurchaseFlow.
 */
public class IabHelper {
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Recorded purchases and details: {itemType, json, signature}. */
    private static final List<String[]> storePurchases = new ArrayList<>();
    private static final List<String[]> storeSkuDetails = new ArrayList<>();
    private static final List<String> launchedSkus = new ArrayList<>();
    private static IabHelper flowHelper;

    private final String signatureBase64;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String flowItemType;
    private PurchaseFinishedListener flowListener;
    private boolean disposed;

    private final IInAppBillingService service = new IInAppBillingService() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            List<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            synchronized (IabHelper.class) {
                for (String[] entry : storeSkuDetails) {
                    try {
                        if (entry[0].equals(type) && wanted != null
                                && wanted.contains(new SkuDetails(entry[1]).getSku())) {
                            details.add(entry[1]);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (Purchase purchase : ownedPurchases(type)) {
                ids.add(purchase.getSku());
                data.add(purchase.getOriginalJson());
                signatures.add(purchase.getSignature());
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    public IabHelper(Context context, String base64PublicKey) {
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        mainHandler.post(() -> listener.onSetupFinished(new BillingResult(0, "Setup successful.")));
    }

    public IInAppBillingService getService() {
        return service;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
        disposed = true;
    }

    /** Finds the verified owned purchases, and with querySkuDetails the recorded details too. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String type : new String[]{"inapp", "subs"}) {
            for (Purchase purchase : ownedPurchases(type)) {
                if (Security.verifyPurchase(signatureBase64, purchase.getOriginalJson(), purchase.getSignature())) {
                    inventory.addPurchase(purchase);
                }
            }
        }
        if (querySkuDetails) {
            synchronized (IabHelper.class) {
                for (String[] entry : storeSkuDetails) {
                    try {
                        inventory.addSkuDetails(new SkuDetails(entry[1]));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory));
    }

    /** Starts the flow, which stays open: only completePurchaseFlow ends it. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        synchronized (IabHelper.class) {
            launchedSkus.add(sku);
            flowHelper = this;
        }
        flowItemType = "inapp";
        flowListener = listener;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        synchronized (IabHelper.class) {
            storePurchases.removeIf(entry -> entry[1].equals(purchase.getOriginalJson()));
        }
        mainHandler.post(() -> listener.onConsumeFinished(purchase, new BillingResult(0, "Successful consume of sku " + purchase.getSku())));
    }

    private static List<Purchase> ownedPurchases(String type) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (IabHelper.class) {
            for (String[] entry : storePurchases) {
                if (entry[0].equals(type)) {
                    try {
                        owned.add(new Purchase(entry[0], entry[1], entry[2]));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return owned;
    }

    // ---- test hooks: the only way anything gets into the store ----

    /** Records a signed purchase the user owns; its signature then passes Security. */
    public static synchronized void recordPurchase(String itemType, String json, String signature) {
        storePurchases.add(new String[]{itemType, json, signature});
        Security.register(json, signature);
    }

    public static synchronized void recordSkuDetails(String itemType, String json) {
        storeSkuDetails.add(new String[]{itemType, json});
    }

    /**
     * Ends the open purchase flow: with response 0 the purchase is recorded as owned and reported,
     * with any other response the flow fails with that code and no purchase.
     */
    public static void completePurchaseFlow(int response, String json, String signature) throws JSONException {
        IabHelper helper;
        synchronized (IabHelper.class) {
            helper = flowHelper;
            flowHelper = null;
        }
        if (helper == null) {
            throw new IllegalStateException("no purchase flow was started");
        }
        Purchase purchase = null;
        if (response == 0) {
            recordPurchase(helper.flowItemType, json, signature);
            purchase = new Purchase(helper.flowItemType, json, signature);
        }
        final Purchase result = purchase;
        final PurchaseFinishedListener listener = helper.flowListener;
        helper.mainHandler.post(() -> listener.onPurchaseFinished(
                new BillingResult(response, response == 0 ? "Success" : "Purchase failed"), result));
    }

    public static synchronized List<String> getLaunchedSkus() {
        return new ArrayList<>(launchedSkus);
    }

    public static synchronized void reset() {
        storePurchases.clear();
        storeSkuDetails.clear();
        launchedSkus.clear();
        flowHelper = null;
        Security.clear();
    }
}
