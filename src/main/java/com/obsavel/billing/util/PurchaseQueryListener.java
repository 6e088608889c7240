/*
 * Handles the purchase-history reply requested by InventoryQueryCallback. The result goes through
 * handleBillingResult, and on code 0 with a non-null list the records are passed to
 * saveOrderHistory together with the callback's purchases and item type.
 */
package com.obsavel.billing.util;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

class PurchaseQueryListener
        implements PurchaseHistoryResponseListener {
    final InventoryQueryCallback callback;

    PurchaseQueryListener(InventoryQueryCallback inventoryquerycallback) {
        super();
        callback = inventoryquerycallback;
    }

    @Override
    public void onPurchaseHistoryResponse(com.obsavel.billing.util.BillingResult result, List<PurchaseHistoryRecord> historys) {
        callback.billingHelper.handleBillingResult(result, null);
        if (result.getResponseCode() != 0 || historys == null) {
        } else {
            for (PurchaseHistoryRecord history : historys) {
                // Reaching a non-null record whose e() returns an empty string ends the handling
                // at once, with no further report.
                if (history != null && history.e().equals("")) {
                    return;
                }
                callback.billingHelper.saveOrderHistory(historys, callback.purchases, callback.itemType);
            }

            return;
        }
    }
}
