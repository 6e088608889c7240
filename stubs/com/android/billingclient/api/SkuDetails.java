// Stand-in for the Play Billing Library (com.android.billingclient:billing, not served):
// SkuDetails, one product's details read from its JSON. a() and b() are the obfuscated
// getPrice and getSku the code calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    /** The formatted price. */
    public String a() {
        return parsedJson.optString("price");
    }

    /** The product id. */
    public String b() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
