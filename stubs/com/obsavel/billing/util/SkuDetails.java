// Stand-in for the in-app billing v3 helper classes (IabHelper sample code, not served):
// SkuDetails, one product's details read from its JSON.
package com.obsavel.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String sku;
    private final String price;
    private final String title;
    private final String currencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        price = o.optString("price");
        title = o.optString("title");
        currencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
