// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served):
// PurchaseHistoryRecord, one past purchase read from its JSON. b(), c() and e() are the
// obfuscated getPurchaseTime, getPurchaseToken and getSku the code calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsedJson = new JSONObject(originalJson);
    }

    /** The purchase time in milliseconds. */
    public long b() {
        return parsedJson.optLong("purchaseTime");
    }

    /** The purchase token. */
    public String c() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    /** The product id. */
    public String e() {
        return parsedJson.optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
