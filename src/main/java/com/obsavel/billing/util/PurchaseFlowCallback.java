/*
 * Connection callback that launches the billing flow for the runnable's SkuDetails on the helper's
 * stored activity. The launch result then goes through handleBillingResult, so a nonzero code
 * reaches the current listener's error callback with that item's b() value.
 */
package com.obsavel.billing.util;

class PurchaseFlowCallback implements BillingHelper.ConnectionCallback {
    final PurchaseRunnable runnable;

    PurchaseFlowCallback(PurchaseRunnable runnable1) {
        super();
        runnable = runnable1;
    }

    @Override
    public void onConnected(String s) {
        com.android.billingclient.api.BillingFlowParams.Builder builder = com.android.billingclient.api.BillingFlowParams.newBuilder();
        builder.setSkuDetails(runnable.skuDetails);
        com.android.billingclient.api.BillingFlowParams flowParams = builder.build();
        com.obsavel.billing.util.BillingResult result = runnable.billingHelper.billingClient.launchBillingFlow(runnable.billingHelper.activity, flowParams);
        runnable.billingHelper.handleBillingResult(result,
                runnable.skuDetails.b());
    }
}
