// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served): SkuDetailsResponseListener,
// the answer to a product details query. Callbacks come on the main thread.
package com.android.billingclient.api;

import com.obsavel.billing.util.BillingResult;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
