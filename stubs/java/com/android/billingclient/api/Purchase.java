// Stand-in for Play Billing's Purchase (obfuscated accessors the app calls), built from its original JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    /** Original JSON. */
    public String a() {
        return originalJson;
    }

    /** Purchase state: 1 purchased. */
    public int b() {
        return json.optInt("purchaseState");
    }

    /** Purchase token. */
    public String c() {
        return json.optString("purchaseToken");
    }

    /** Whether it is acknowledged. */
    public boolean e() {
        return json.optBoolean("acknowledged");
    }
}
