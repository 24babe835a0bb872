package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing library: a SKU made from its JSON record.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject record;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.record = new JSONObject(originalJson);
    }

    public String getSku() {
        return record.optString("productId");
    }

    public String getType() {
        return record.optString("type");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
