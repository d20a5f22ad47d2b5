/* Stand-in for the Play billing library (not served): a response code and its message. */
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String message;

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The debug message. */
    public String a() {
        return message;
    }

    /** The response code: 0 OK, 1 user canceled, 3 billing unavailable, -1 disconnected. */
    public int b() {
        return code;
    }
}
