/*
 * Singleton that wraps a Play Billing client for subscriptions: it loads item details, buys,
 * acknowledges and restores purchases, and reports them to StatsManager. Each operation first goes
 * through connectBillingClient, which builds the client once. It then calls back at once if the
 * client is ready, or starts a connection and calls back when setup succeeds. init must run before
 * the details cache is usable. Most billing results pass through handleBillingResult.
 */
package com.obsavel.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.common.util.CollectionUtils;
import com.obsavel.enjoystatisticssdk.bean.FormatHistory;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.StatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {
    /**
     * Counts reconnect attempts after the service disconnects. subscribe and queryOwnedPurchases
     * reset it; once it passes 3, no further reconnect is made.
     */
    private int retryCount = 0;
    /**
     * One shared listener: each subscribe replaces it, and handleBillingResult reports errors to
     * whichever listener is current, including errors from calls that subscribe did not start.
     */
    private PurchaseListener listener;
    /**
     * Last Activity passed to launchPurchaseFlow; later connections, acknowledgements and
     * deliverPurchase reuse it.
     */
    Activity activity;
    com.android.billingclient.api.BillingClient billingClient;
    /**
     * Cache filled by loadSkuDetails and keyed by each SkuDetails' b() value; it stays null until
     * init runs.
     */
    private Map<String, com.android.billingclient.api.SkuDetails> skuDetailsMap;

    public interface PurchaseListener {
        void onPurchaseSuccess(String sku, String purchaseOrderId, long purchaseTime, String purchaseToken);

        void onPurchaseError(String sku);
    }

    public interface OwnedCallback {
        void onOwned(String sku, boolean consumed);
    }

    public interface ConnectionCallback {
        void onConnected(String itemType);
    }

    public interface SkuDetailsCallback {
        void onSkuDetailsLoaded(List<com.android.billingclient.api.SkuDetails> skuDetails);

        void onSkuDetailsFailed();
    }

    private ArrayList<String> skus;

    private static BillingHelper instance;

    private BillingHelper() {
    }

    /**
     * Lazily creates the single instance; the lock is taken only while the instance is still null.
     */
    public static BillingHelper getInstance() {
        if (instance == null) {
            synchronized (BillingHelper.class) {
                if (instance == null) {
                    instance = new BillingHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the item list and the cache with fresh ones, so calling it again discards loaded
     * details. ArrayMap is used from KITKAT up.
     */
    public void init() {
        skus = new ArrayList<>(Arrays.asList(
                "camera.month", "camera.year"
        ));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            skuDetailsMap = new ArrayMap<>();
        } else {
            skuDetailsMap = new HashMap<>();
        }
    }

    public Map<String, com.android.billingclient.api.SkuDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }


    /**
     * Entry point for buying a subscription: resets the retry count, makes listener the current
     * one and starts the flow with item type subs.
     */
    public void subscribe(Activity context, String sku, PurchaseListener listener) {
        retryCount = 0;
        this.listener = listener;
        launchPurchaseFlow(context, sku, "subs");
    }

    /**
     * Connects and queries details for the single sku, then posts one purchase to the UI thread
     * for each returned SkuDetails. A failed query is reported only through handleBillingResult.
     */
    private void launchPurchaseFlow(Activity activity, final String sku, final String itemType) {
        this.activity = activity;
        connectBillingClient(activity, itemType, (connectedType) -> {
            ArrayList<String> mSkuList = new ArrayList<>(1);
            mSkuList.add(sku);
            querySkuDetails(mSkuList, connectedType, new SkuDetailsCallback() {
                @Override
                public void onSkuDetailsLoaded(List<com.android.billingclient.api.SkuDetails> skuDetails) {
                    if (skuDetails == null) {
                        if (listener != null) {
                            listener.onPurchaseError(sku);
                        }
                    } else {
                        for (com.android.billingclient.api.SkuDetails details : skuDetails) {
                            deliverPurchase(details, connectedType);
                        }
                    }
                }

                @Override
                public void onSkuDetailsFailed() {

                }
            });
        });

    }


    /**
     * Synchronized so that two callers cannot both build a client. The purchase listener is
     * attached only at the first build, so it keeps the itemType from that first call.
     */
    synchronized void connectBillingClient(Context context, String itemType, ConnectionCallback callback) {
        if (billingClient == null) {
            com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(context);
            builder.setListener(
                    new com.android.billingclient.api.PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(com.obsavel.billing.util.BillingResult result, List<com.android.billingclient.api.Purchase> list) {
                            handleBillingResult(result, null);
                            // Each updated purchase goes to acknowledgePurchase, which itself
                            // decides whether an acknowledgement is needed.
                            if (result.getResponseCode() != 0 || list == null) {
                                return;
                            }
                            for (com.android.billingclient.api.Purchase purchase :
                                    list) {
                                acknowledgePurchase(purchase, itemType);
                            }
                        }
                    });
            builder.enablePendingPurchases();
            billingClient = builder.build();
        }
        // If the client is ready but callback is null, a new connection is started anyway.
        if (billingClient.isReady() && callback != null) {
            callback.onConnected(itemType);
        } else {
            billingClient.startConnection(
                    new com.android.billingclient.api.BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(com.obsavel.billing.util.BillingResult result) {
                            handleBillingResult(result, null);
                            if (result.getResponseCode() != 0) {
                            } else {
                                // Before calling back, the feature for the item type is checked:
                                // subs maps to subscriptions, and any other type maps to a
                                // separate feature string. An unsupported feature ends the flow
                                // after handleBillingResult.
                                String googleSkuType = itemType.equals("subs")
                                        ? "subscriptions" : "inAppItemsOnVr";
                                if (!isSkuSupported(googleSkuType)) {
                                } else if (callback != null) {
                                    callback.onConnected(itemType);
                                }
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // A disconnect is reported as code 6 through handleBillingResult, then
                            // a reconnect is tried. Example: starting from retryCount 0, the first
                            // three disconnects reconnect at counts 1, 2 and 3, and the fourth, at
                            // count 4, stops.
                            com.obsavel.billing.util.BillingResult.Builder resultBuilder = com.obsavel.billing.util.BillingResult.newBuilder();
                            resultBuilder.setResponseCode(6);
                            handleBillingResult(resultBuilder.build(), null);
                            retryCount += 1;
                            if (retryCount > 3) {
                                return;
                            }
                            connectBillingClient(context, itemType, callback);
                        }
                    });
        }
    }

    /**
     * True only when the client exists and isFeatureSupported returns code 0.
     */
    private boolean isSkuSupported(String itemType) {
        if (billingClient == null) {
            return false;
        }
        com.obsavel.billing.util.BillingResult result = billingClient.isFeatureSupported(itemType);
        handleBillingResult(result, null);
        if (result.getResponseCode() != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Acknowledges a purchase only when c() returns 1 and h() returns false, after a connection
     * check. When the acknowledgement returns code 0, the current listener gets onPurchaseSuccess
     * and StatsManager records the purchase; any other code goes only to handleBillingResult.
     */
    private void acknowledgePurchase(com.android.billingclient.api.Purchase purchase, String itemType) {
        com.android.billingclient.api.AcknowledgePurchaseResponseListener listener = new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(com.obsavel.billing.util.BillingResult result) {
                handleBillingResult(result, purchase.g());
                if (result.getResponseCode() != 0) {
                    return;
                }
                if (BillingHelper.this.listener != null) {
                    BillingHelper.this.listener.onPurchaseSuccess(purchase.g(), purchase.a(), purchase.getPurchaseTime(), purchase.e());
                }
                if (purchase != null) {
                    StatsManager.getInstance().reportPurchase(purchase.a(), purchase.g(), purchase.getPurchaseTime(), purchase.e());
                }
            }
        };

        if (purchase.c() == 1) {
            if (!purchase.h()) {
                com.android.billingclient.api.AcknowledgePurchaseParams.Builder paramsBuilder = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder();
                paramsBuilder.a(purchase.e());
                com.android.billingclient.api.AcknowledgePurchaseParams ackParams = paramsBuilder.build();
                connectBillingClient(
                        activity,
                        itemType,
                        (connectedType) -> billingClient.acknowledgePurchase(ackParams, listener));
            }
        }
    }

    /**
     * An empty or null id list short-circuits with onSkuDetailsLoaded(null), so callback must be
     * non-null on that path. Success needs code 0 and a non-null list; any other outcome runs
     * onSkuDetailsFailed.
     */
    private void querySkuDetails(
            final List<String> skuList, final String itemType, final SkuDetailsCallback callback) {
        if (CollectionUtils.isEmpty(skuList)) {
            callback.onSkuDetailsLoaded(null);
            return;
        }

        final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType(itemType);

        connectBillingClient(activity, itemType,
                (connectedType) -> billingClient.querySkuDetailsAsync(builder.build(), (result, list) -> {
                    handleBillingResult(result, null);
                    if (result.getResponseCode() == 0 && list != null && callback != null) {
                        callback.onSkuDetailsLoaded(list);
                    } else if (callback != null) {
                        callback.onSkuDetailsFailed();
                    }
                }));
    }

    public void querySubscriptions(Context parent, SkuDetailsCallback callback) {
        loadSkuDetails(parent, "subs", callback);
    }

    /**
     * Runs only when init has created the cache and the cache is still empty, so once details are
     * cached later calls never invoke callback. Each loaded SkuDetails is stored under its b()
     * value before callback receives the whole list. An empty result returns without calling
     * callback.
     */
    public void loadSkuDetails(Context context, String itemType, SkuDetailsCallback callback) {
        if (skuDetailsMap != null && skuDetailsMap.isEmpty()) {
            connectBillingClient(context, itemType, (connectedType) -> {
                BillingHelper.this.querySkuDetails(skus, connectedType, new SkuDetailsCallback() {
                    @Override
                    public void onSkuDetailsLoaded(List<com.android.billingclient.api.SkuDetails> skuDetails) {
                        if (CollectionUtils.isEmpty(skuDetails))
                            return;
                        for (com.android.billingclient.api.SkuDetails skuDetail :
                                skuDetails) {
                            skuDetailsMap.put(skuDetail.b(), skuDetail);
                        }
                        if (callback != null) {
                            callback.onSkuDetailsLoaded(skuDetails);
                        }
                    }

                    @Override
                    public void onSkuDetailsFailed() {
                        if (callback != null) {
                            callback.onSkuDetailsFailed();
                        }
                    }
                });
            });
        }
    }

    /**
     * Lists owned purchases of the given type, filtered to skuList when it is non-empty. For each
     * match where c() returns 1, h() true reports onOwned with consumed true; otherwise the
     * purchase is acknowledged. A failed query or an empty list reports onOwned(null, false). The
     * history query then runs in every case, with the owned list or null.
     */
    private void restorePurchases(
            Context context, final List<String> skuList, final String type, OwnedCallback ownedCallback) {
        connectBillingClient(context, type, (connectedType) -> {
            com.android.billingclient.api.Purchase.PurchasesResult result = null;
            List<com.android.billingclient.api.Purchase> list = null;
            result = billingClient.queryPurchases(type);
            if (result != null && result.getResponseCode() == 0) {
                list = result.getPurchasesList();
                if (list != null && list.size() > 0) {
                    for (com.android.billingclient.api.Purchase purchase : list) {
                        if ((CollectionUtils.isEmpty(skuList)
                                || skuList.contains(purchase.g()))
                                && purchase != null) {
                            if (purchase.c() == 1) {
                                if (purchase.h()) {
                                    if (ownedCallback != null) {
                                        ownedCallback.onOwned(purchase.g(), true);
                                    }
                                } else {
                                    acknowledgePurchase(purchase, type);
                                }
                            }
                        }
                    }
                } else {
                    if (ownedCallback != null) {
                        ownedCallback.onOwned(null, false);
                    }
                }
            } else {
                if (ownedCallback != null) {
                    ownedCallback.onOwned(null, false);
                }
            }
            if (result != null && result.getResponseCode() == 0) {
                list = result.getPurchasesList();
            }
            final List<com.android.billingclient.api.Purchase> purchases = list;
            queryPurchasesWithCallback(context, type, purchases);
        });
    }

    /**
     * Starts a history query for itemType; PurchaseQueryListener handles the reply and passes
     * these purchases on to saveOrderHistory.
     */
    public void queryPurchasesWithCallback(
            Context context, final String itemType, final List<com.android.billingclient.api.Purchase> purchases) {
        InventoryQueryCallback callback = new InventoryQueryCallback(this, itemType, purchases);
        connectBillingClient(context, itemType, callback);
    }

    public void queryOwnedPurchases(Activity context, List<String> skuList, OwnedCallback ownedCallback) {
        retryCount = 0;
        restorePurchases(context, skuList, "subs", ownedCallback);
    }

    /**
     * Reports one FormatHistory per record, in order, to StatsManager. purchases are keyed by e();
     * a record whose c() matches a key gets that purchase's a() as the fourth argument, and
     * otherwise null. Empty orders report nothing, and null purchases leave every fourth argument
     * null.
     */
    void saveOrderHistory(
            List<com.android.billingclient.api.PurchaseHistoryRecord> orders, List<com.android.billingclient.api.Purchase> purchases,
            String type) {
        if (orders.isEmpty()) {
            return;
        }
        Map<String, String> skuAndToken = new HashMap<String, String>();
        if (purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                skuAndToken.put(purchase.e(), purchase.a());
            }
        }

        final ArrayList<FormatHistory> stateList
                = new ArrayList<FormatHistory>(orders.size());
        for (com.android.billingclient.api.PurchaseHistoryRecord History : orders) {
            String purchaseToken = null;
            if (skuAndToken.containsKey(History.c())) {
                purchaseToken = skuAndToken.get(History.c());
            }
            stateList.add(new FormatHistory(
                    History.e(),
                    History.c(),
                    History.b(),
                    purchaseToken));
        }
        StatsManager.getInstance().reportPurchaseHistory(stateList, type);
    }

    /**
     * Does nothing for code 0. Any other code first calls onPurchaseError with sku, which most
     * callers pass as null, then picks a toast. -2, 2 and 3 show their own messages; 1, -1 and 7
     * show none; every other code shows the generic failure text.
     */
    void handleBillingResult(com.obsavel.billing.util.BillingResult result, String sku) {
        if (result.getResponseCode() != 0) {
            if (listener != null) {
                listener.onPurchaseError(sku);
            }
            switch (result.getResponseCode()) {
                case -2:
                    ToastHelper.showText("Device not supported");
                    break;
                case 1:
                case -1:
                    break;
                case 3:
                case 2:
                    ToastHelper.showText("Google Service Unavailable");
                    break;
                case 7:
                    break;
                default:
                    ToastHelper.showText("Pay Fail");
                    break;
            }
        }
    }

    /**
     * Needs activity to be set; the runnable starts the purchase flow on the UI thread.
     */
    private void deliverPurchase(com.android.billingclient.api.SkuDetails details, String type) {
        activity.runOnUiThread(new PurchaseRunnable(this, type, details));
    }
}
