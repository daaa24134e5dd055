/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which is not served in a form
 * that has both SkuDetails and ProductDetails. Only the members the app calls. The store it stands
 * for takes no money: it holds no purchases and every purchase flow ends unpaid.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The older product record: read from its JSON as the service sends it. */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
