// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served):
// BillingClient. It talks to no store and answers UNPAID: the store of the process holds no
// product details and owns no purchase, and a started purchase flow never completes by itself.
// Only a test's own call (recordSkuDetails, recordPurchase, completePurchaseFlow,
// setSetupResponseCode) puts anything in it. Callbacks come on the main thread, as with the real
// library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.billing.util.BillingResult;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<SkuDetails> storeSkuDetails = new ArrayList<>();
    private static final List<Purchase> storePurchases = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> storeHistory = new ArrayList<>();
    private static final List<String> launchedSkus = new ArrayList<>();
    private static int setupResponseCode = 0;
    /** The client whose purchase flow was started last; it hears how the flow ends. */
    private static BillingClient flowClient;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = setupResponseCode == 0;
            listener.onBillingSetupFinished(new BillingResult(setupResponseCode, ""));
        });
    }

    /** Subscriptions are supported; anything else answers FEATURE_NOT_SUPPORTED (-2). */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult("subscriptions".equals(feature) ? 0 : -2, "");
    }

    /** Starts the flow, which stays open: only completePurchaseFlow ends it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            launchedSkus.add(params.getSkuDetails().b());
            flowClient = this;
        }
        return new BillingResult(0, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : storeSkuDetails) {
                if (params.getSkusList().contains(details.b())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(0, ""), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new BillingResult(0, ""), new ArrayList<>(storePurchases));
        }
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records;
        synchronized (BillingClient.class) {
            records = new ArrayList<>(storeHistory);
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(0, ""), records));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : storePurchases) {
                if (purchase.e().equals(params.getPurchaseToken())) {
                    purchase.acknowledge();
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(0, "")));
    }

    // ---- test hooks: the only way anything gets into the store ----

    /** Records a product's details, as if the store offered it. */
    public static synchronized void recordSkuDetails(SkuDetails details) {
        storeSkuDetails.add(details);
    }

    /** Records a purchase the user owns, with its history record. */
    public static synchronized void recordPurchase(Purchase purchase) {
        storePurchases.add(purchase);
        try {
            storeHistory.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Ends the open purchase flow with this purchase: recorded as owned, then reported. */
    public static void completePurchaseFlow(Purchase purchase) {
        BillingClient client;
        synchronized (BillingClient.class) {
            client = flowClient;
            flowClient = null;
        }
        if (client == null) {
            throw new IllegalStateException("no purchase flow was started");
        }
        recordPurchase(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        client.mainHandler.post(() ->
                client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(0, ""), purchases));
    }

    /** The product ids of the purchase flows started so far. */
    public static synchronized List<String> getLaunchedSkus() {
        return new ArrayList<>(launchedSkus);
    }

    /** The response code the next connections are set up with (0 by default). */
    public static synchronized void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    /** Empties the store. */
    public static synchronized void reset() {
        storeSkuDetails.clear();
        storePurchases.clear();
        storeHistory.clear();
        launchedSkus.clear();
        setupResponseCode = 0;
        flowClient = null;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
