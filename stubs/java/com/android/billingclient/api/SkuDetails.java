/* Stand-in for the Play billing library (not served): a product the store sells. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String id, title, description, price, currency;
    private final long micros;

    public SkuDetails(String id, String title, String description, String price, long micros, String currency) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.micros = micros;
        this.currency = currency;
    }

    /** Description. */
    public String a() {
        return description;
    }

    /** Price text. */
    public String b() {
        return price;
    }

    /** Price in micros. */
    public long c() {
        return micros;
    }

    /** Currency code. */
    public String d() {
        return currency;
    }

    /** Product id. */
    public String e() {
        return id;
    }

    /** Title. */
    public String f() {
        return title;
    }
}
