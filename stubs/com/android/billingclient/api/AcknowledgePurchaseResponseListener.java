// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served): AcknowledgePurchaseResponseListener,
// the answer to an acknowledgement. Callbacks come on the main thread.
package com.android.billingclient.api;

import com.obsavel.billing.util.BillingResult;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
