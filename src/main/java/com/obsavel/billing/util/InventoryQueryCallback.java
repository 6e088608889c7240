/*
 * Connection callback that, once the client is ready, requests the purchase history for its item
 * type. It hands the reply, together with the purchases it was given, to a PurchaseQueryListener.
 */
package com.obsavel.billing.util;

import java.util.List;

class InventoryQueryCallback implements BillingHelper.ConnectionCallback {
    final BillingHelper billingHelper;
    final String itemType;
    final List purchases;

    InventoryQueryCallback(BillingHelper credential, String s, List list) {
        super();
        billingHelper = credential;
        itemType = s;
        purchases = list;
    }

    @Override
    public void onConnected(String s) {
        billingHelper.billingClient.queryPurchaseHistoryAsync(itemType, new PurchaseQueryListener(this));
    }
}
