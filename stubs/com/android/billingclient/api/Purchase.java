// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served): Purchase,
// one purchase read from its JSON. a(), c(), e(), g() and h() are the obfuscated getOrderId,
// getPurchaseState, getPurchaseToken, getSku and isAcknowledged the code calls.
package com.android.billingclient.api;

import com.obsavel.billing.util.BillingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /** The order id. */
    public String a() {
        return parsedJson.optString("orderId");
    }

    /** The purchase state: 2 pending (JSON state 4), otherwise 1 purchased. */
    public int c() {
        return parsedJson.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    /** The purchase token. */
    public String e() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    /** The product id. */
    public String g() {
        return parsedJson.optString("productId");
    }

    /** Whether the purchase has been acknowledged. */
    public boolean h() {
        return parsedJson.optBoolean("acknowledged", true);
    }

    public long getPurchaseTime() {
        return parsedJson.optLong("purchaseTime");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** Marks the purchase acknowledged, as the store does when an acknowledgement is accepted. */
    void acknowledge() {
        try {
            parsedJson.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
