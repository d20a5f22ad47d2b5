/* Stand-in for the Play billing library (not served): a purchase, read from its JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject data;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    /** The purchase state. */
    public int b() {
        // The JSON value is returned as it stands; the library maps the JSON's state codes onto
        // these constants.
        return data.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    /** Purchase time in milliseconds. */
    public long c() {
        return data.optLong("purchaseTime");
    }

    /** The purchase token. */
    public String d() {
        return data.optString("purchaseToken");
    }

    /** The product ids. */
    public List<String> f() {
        return Collections.singletonList(data.optString("productId"));
    }

    /** Whether it is acknowledged. */
    public boolean g() {
        return data.optBoolean("acknowledged");
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
