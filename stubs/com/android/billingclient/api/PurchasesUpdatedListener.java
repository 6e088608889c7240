// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served): PurchasesUpdatedListener,
// the purchase-flow result. Callbacks come on the main thread.
package com.android.billingclient.api;

import com.obsavel.billing.util.BillingResult;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
