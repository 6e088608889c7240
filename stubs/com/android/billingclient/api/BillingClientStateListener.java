// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served):
// BillingClientStateListener, told when the connection is set up or lost. Callbacks come on the
// main thread.
package com.android.billingclient.api;

import com.obsavel.billing.util.BillingResult;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
