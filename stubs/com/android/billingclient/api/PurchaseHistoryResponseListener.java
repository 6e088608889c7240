// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served): PurchaseHistoryResponseListener,
// the answer to a purchase history query. Callbacks come on the main thread.
package com.android.billingclient.api;

import com.obsavel.billing.util.BillingResult;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records);
}
