/*
 * Posted to the UI thread by deliverPurchase. Running it makes sure the billing client is
 * connected, then hands this runnable to a PurchaseFlowCallback, which reads its helper, item type
 * and SkuDetails.
 */
package com.obsavel.billing.util;

import com.android.billingclient.api.SkuDetails;

class PurchaseRunnable implements Runnable {
    final BillingHelper billingHelper;
    final String itemType;
    final SkuDetails skuDetails;

    PurchaseRunnable(BillingHelper credential, String s,
                     SkuDetails skudetails) {
        super();
        billingHelper = credential;
        itemType = s;
        skuDetails = skudetails;
    }

    @Override
    public void run() {
        billingHelper.connectBillingClient(
                billingHelper.activity,
                itemType,
                new PurchaseFlowCallback(this));
    }
}
