/*
 * Stand-in for the Play billing library's client (not served). It connects to a store held in
 * memory: the products the start run or a test gives it, and no purchases unless a test's own call
 * adds one. It answers unpaid: every purchase flow ends with USER_CANCELED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import billing.AcknowledgeParams;
import billing.BillingEventListener;
import billing.ConsumeParams;
import billing.PurchaseEventListener;
import billing.QueryPurchasesParams;
import standin.MainThread;

public class BillingClient {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int setupResponseCode = 0;

    private final PurchaseEventListener purchaseListener;
    private boolean ready;

    private BillingClient(PurchaseEventListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /** The store: a product it sells. */
    public static void addProduct(SkuDetails product) {
        products.put(product.e(), product);
    }

    /** The store: a purchase that a test makes. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** The store: the response the next connection gets. */
    public static void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    public static void clearStore() {
        products.clear();
        purchases.clear();
        setupResponseCode = 0;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult ok() {
        return new BillingResult(0, "");
    }

    /** Whether the connection is ready. */
    public boolean d() {
        return ready;
    }

    public void startConnection(BillingEventListener listener) {
        int code = setupResponseCode;
        MainThread.post(() -> {
            ready = code == 0;
            listener.onBillingSetupFinished(new BillingResult(code, code == 0 ? "" : "Billing unavailable"));
        });
    }

    /** Ends the connection. */
    public void c() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, ResponseListener<List<SkuDetails>> listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) found.add(products.get(sku));
        }
        MainThread.post(() -> listener.onResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(-1, "Service disconnected");
        MainThread.post(() -> purchaseListener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgeListener listener) {
        // Answers OK even before the connection is ready and leaves the stored purchase
        // unacknowledged; the library reports a disconnected service there, and acknowledged
        // purchases show as acknowledged in later queries.
        MainThread.post(() -> listener.onResponse(ok()));
    }

    public void consumeAsync(ConsumeParams params, ResponseListener<String> listener) {
        MainThread.post(() -> {
            purchases.removeIf(purchase -> purchase.d().equals(params.getPurchaseToken()));
            listener.onResponse(ok(), params.getPurchaseToken());
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, ResponseListener<List<Purchase>> listener) {
        // Lists every stored purchase whatever product type was asked for; the library returns
        // only purchases of that type.
        List<Purchase> found = new ArrayList<>(purchases);
        MainThread.post(() -> listener.onResponse(ok(), found));
    }

    public interface AcknowledgeListener {
        void onResponse(BillingResult result);
    }

    public interface ResponseListener<T> {
        void onResponse(BillingResult result, T value);
    }

    public static class Builder {
        private PurchaseEventListener listener;

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        public Builder setListener(PurchaseEventListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient a() {
            // Builds with a null listener and without b(); the library's build throws in both
            // cases.
            return new BillingClient(listener);
        }
    }
}
