/*
 * Implements the base hooks on a billing client, keeping fetched product details keyed by product
 * id. onCreate builds the client and connects; a successful setup triggers a details query, and
 * the details callback fills the cache and resumes whatever purchaseState records. Purchases
 * arriving from onPurchasesUpdated or from queryPurchases go through handlePurchase and
 * processPurchase to an acknowledge or consume call. That result passes through onAcknowledged and
 * afterFulfillPurchase to onPurchaseSucceeded, which hands off to completePurchase.
 * canStartPurchase, beginPurchase and getProductInfo all read the same details cache.
 */
package com.ralverex.bigfishreplacer;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import billing.AcknowledgeParams;
import billing.BillingEventListener;
import billing.ConsumeParams;
import billing.PurchaseEventListener;
import billing.QueryPurchasesParams;

import org.cocos2dx.lib.Cocos2dxActivity;

import analytics.Analytics;

import utils.Callbacks.ResultCallback;
import util.PurchaseValidator;
import utils.StringUtils;

import logging.Logger;

public class PurchaseController
        extends BasePurchaseController
        implements BillingEventListener, PurchaseEventListener {
    private final Logger logger = Logger.getLogger("PurchaseController");
    /**
     * Keyed by e() of each details object and filled only by onProductDetails; canStartPurchase
     * blocks a purchase until its entry exists.
     */
    private final HashMap<String, SkuDetails> skuDetailsById = new HashMap<>();
    /**
     * Null until onCreate; only onStop checks for null.
     */
    private BillingClient billingClient;

    private double getPriceAmount(SkuDetails sku) {
        // Multiplying by 1.0 keeps the division floating-point, so a c() of 1990000 yields 1.99.
        return 1.0 * sku.c() / 1_000_000;
    }

    private String getPurchaseSku(Purchase purchase) {
        // Only the first id in f() is used.
        return purchase.f().get(0);
    }

    private void handlePurchase(Purchase purchase, int resultCode, boolean isRestored) {
        final String pid = getPurchaseSku(purchase);
        // In single-product mode getProductId is the unlock id, so any other id fails; "$Wrong
        // purchase" with code 0 is reported as NOINTERNET or NOINFO.
        if (!FriendsApplication.isMultiIapMode() && !pid.equals(getProductId())) {
            failPurchase("$Wrong purchase", 0, "HandlePurchase", pid);
            return;
        }
        // Any state other than PURCHASED fails; PENDING only adds a warning first.
        if (purchase.b() != Purchase.PurchaseState.PURCHASED) {
            if (purchase.b() == Purchase.PurchaseState.PENDING) {
                this.logger.warn("HandlePurchase PENDING");
            }
            String message = "Purchase is pending";
            failPurchase(message, 0, "", pid);
            return;
        }
        if (!PurchaseValidator.verifyPurchase(purchase, FriendsApplication.getConfig().getLicenseKey())) {
            failPurchase("EVENT_PURCHASE_ERROR_VALIDATION", 0, "", pid);
            return;
        }
        // Recorded before acknowledgment; onAcknowledged removes the token once that succeeds.
        this.eventReporter.trackPurchase(purchase.d(), pid, new Date(purchase.c()));
        this.logger.info(String.format("HandlePurchase begin: %s, isRestored = %s",
                pid, isRestored ? "1" : "0"));
        // Checks the field set through setResultCode, not the parameter; a match stops here and
        // leaves purchaseState unchanged.
        if (this.resultCode == stateHandlePurchase) return;

        processPurchase(purchase.d(), pid, resultCode, isRestored, purchase);
    }

    private void processPurchase(
            String token,
            String productId,
            int resultCode,
            boolean isRestore,
            Purchase purchase) {
        ResultCallback<BillingResult, String> onAcknowledged =
                (res, msg) -> {
                    onAcknowledged(token, productId, resultCode, isRestore, res, msg);
                };

        Runnable acknowledge = () -> {
            acknowledgePurchase(purchase, token, onAcknowledged, productId, resultCode, isRestore);
        };

        Runnable consume = () -> {
            consumePurchase(token, onAcknowledged);
        };

        // Only consumable ids in multi-IAP mode are consumed; all others are acknowledged. Both
        // paths report through the same onAcknowledged callback.
        if (FriendsApplication.isMultiIapMode()) {
            if (BigFishNativeBridge.isIapIdConsumable(productId)) {
                consume.run();
            } else acknowledge.run();
        } else acknowledge.run();
    }

    private void startBillingConnection() {
        // Returns early when d() is true; otherwise this class receives the setup and disconnect
        // callbacks.
        if (this.billingClient.d()) return;
        setNativePurchasing(true);
        this.billingClient.startConnection(this);
    }

    private void queryProductDetails() {
        if (!this.billingClient.d()) return;
        // Multi-IAP mode queries only after onResume and only while the cache is empty, while
        // single-product mode queries on every call.
        if (FriendsApplication.isMultiIapMode() && (!this.resumed || !this.skuDetailsById.isEmpty()))
            return;

        List<String> skuList = getRestoreProductIds();
        if (skuList.isEmpty()) return;
        setNativePurchasing(true);

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.c();
        skuDetailsParams.setSkusList(skuList).setType("inapp");
        this.billingClient.querySkuDetailsAsync(
                skuDetailsParams.a(),
                this::onProductDetails
        );
    }

    private void onAcknowledged(
            String token,
            String productId,
            int resultCode,
            boolean isRestore,
            BillingResult result,
            String key) {

        // On 0 the tracked token is dropped and fulfilment continues unless the resultCode field
        // is stateConsumeDone. Any other code fails with the fixed message, and code 5, for
        // example, is reported as CODE_5.
        if (result.b() == 0) {
            this.eventReporter.removePurchase(token);
            if (this.resultCode == stateConsumeDone) return;
            afterFulfillPurchase(token, productId, resultCode, isRestore);
        } else failPurchase(key, result.b(), "", productId);
    }

    private static void notifyAcknowledge(ResultCallback callback, BillingResult result) {
        callback.apply(result, "$Error while acknowledging purchase");
    }

    private void acknowledgePurchase(
            Purchase purchase,
            String token,
            ResultCallback<BillingResult, String> callback,
            String productId,
            int resultCode,
            boolean isRestore) {

        // When g() is true, control goes straight to onPurchaseSucceeded, skipping the
        // removePurchase and stateConsumeDone steps of onAcknowledged.
        if (!purchase.g()) {
            AcknowledgeParams params =
                    AcknowledgeParams.newBuilder().setPurchaseToken(token).build();
            this.billingClient.acknowledgePurchase(
                    params, result -> notifyAcknowledge(callback, result)
            );
        } else {
            onPurchaseSucceeded(token, productId, resultCode, isRestore);
        }
    }

    private static void notifyConsume(ResultCallback callback, BillingResult result, String token) {
        callback.apply(result, "$Error while consuming purchase");
    }

    private void consumePurchase(String token, ResultCallback<BillingResult, String> callback) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        // The consume result reaches the same callback as an acknowledgment, paired with the
        // consume message.
        this.billingClient.consumeAsync(params, (result, purchaseToken) -> notifyConsume(callback, result, purchaseToken));
    }

    private void onPurchasesRestored(BillingResult result, List<Purchase> purchases) {
        boolean existsAnyProduct = false;
        if (result.b() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                existsAnyProduct = true;
                boolean isRestored = true;
                // In single-product mode every purchase counts as restored; in multi-IAP mode only
                // non-consumables do.
                if (FriendsApplication.isMultiIapMode()) {
                    isRestored = !BigFishNativeBridge.isIapIdConsumable(
                            getPurchaseSku(purchase));
                }
                handlePurchase(purchase, result.b(), isRestored);
            }
        }

        // A non-zero result, a null list or an empty list all reach here; for an explicit restore
        // the event is EVENT_RESTORE_FAILED_RESTORE_EMPTY.
        if (!existsAnyProduct) {
            failPurchase("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, "QueryPurchases", "");

            // In single-product mode, if the native side still reports the product as purchased,
            // it is told to revoke it.
            if (!FriendsApplication.isMultiIapMode() && BigFishNativeBridge.nativeIsPurchased()) {
                BigFishNativeBridge.queuePurchaseFailed("ACTION_REVOKE_PURCHASE");
            }
        }
    }

    private void onProductDetails(BillingResult result, List<SkuDetails> skuDetailsList) {
        if (result.b() == 0 && !skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                String productId = skuDetails.e();
                this.skuDetailsById.put(productId, skuDetails);

                if (FriendsApplication.isMultiIapMode()) {
                    BigFishNativeBridge.queueConfirmIapId(productId);
                }
            }

            // Resumes the pending operation; with None the details are only cached.
            if (this.purchaseState == PurchaseState.RestoreAfterInit) restorePurchases(false);
            else if (this.purchaseState == PurchaseState.PurchaseProductId)
                beginPurchase(this.pendingProductId);
            else if (this.purchaseState == PurchaseState.Restore) restorePurchases(true);
        } else if (result.b() == 0 && skuDetailsList.isEmpty()) {
            // Code 0 gives the reason PRODUCT_NOT_FOUND; in the next branch a non-zero code such
            // as 2 gives CODE_2, not CONNECTION.
            failPurchase("EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND", result.b(), "", "");
        } else {
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", "");
        }
    }

    @Override
    protected boolean canStartPurchase(String productId) {
        // The super call is made only for its log line.
        super.canStartPurchase(productId);
        // Each false return leaves a callback (onBillingSetupFinished or onProductDetails) that
        // resumes the operation.
        if (!this.billingClient.d()) {
            startBillingConnection();
            return false;
        }

        SkuDetails skuDetails = this.skuDetailsById.get(productId);
        if (skuDetails == null) {
            queryProductDetails();
            return false;
        }
        return true;
    }

    @Override
    protected void beginPurchase(String productId) {
        setNativePurchasing(true);
        // Assumes canStartPurchase or onProductDetails has cached these details; the purchase
        // result arrives later in onPurchasesUpdated.
        SkuDetails skuDetails = this.skuDetailsById.get(productId);
        Cocos2dxActivity activity = Cocos2dxActivity.getCurrent();
        BillingFlowParams flow =
                BillingFlowParams.a().setSkuDetails(skuDetails).a();
        BillingResult result = this.billingClient.launchBillingFlow(activity, flow);
        boolean success = result.b() == 0;
        if (!success) {
            this.logger.warn("beginPurchase failed");
            // A non-zero launch code is reported as CODE_n, or as CANCELLED when it equals
            // codeUserCancelled.
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", skuDetails.e());
        }
    }

    @Override
    public String getProductInfo(String productId, int detailParam) {
        SkuDetails skuDetails =
                this.skuDetailsById.get(productId);
        if (skuDetails == null) return "";
        // detailParam 1 returns f(), 2 returns a() and 3 returns a price; any other value or an
        // uncached id returns "".
        if (detailParam == 1) return skuDetails.f();
        else if (detailParam == 2) return skuDetails.a();
        else if (detailParam == 3) {
            String price = skuDetails.b().replace('\u00A0', ' ');
            boolean validPrice = StringUtils.isValidPrice(price);
            boolean hasUnknownCharacter = price.contains("?");
            // An invalid or "?"-containing price is rebuilt from d() and the amount: "EUR" with
            // c() 1990000 gives "EUR 1.99".
            if (!validPrice || hasUnknownCharacter) {
                String currency = skuDetails.d();
                double value = getPriceAmount(skuDetails);
                price = String.format(
                        Locale.US, "%s %.2f",
                        currency, (float) value).replace('\u00A0', ' ');
                StringUtils.isValidPrice(price);
            }
            price = StringUtils.normalizePrice(price);
            return price;
        } else return "";
    }

    @Override
    public void onResume() {
        // super runs first so that resumed is true before the multi-IAP check in
        // queryProductDetails.
        super.onResume();
        queryProductDetails();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.billingClient == null) return;
        this.billingClient.c();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.billingClient = BillingClient.newBuilder(FriendsApplication.getInstance())
                .b().setListener(this).a();

        // Single-product mode starts in RestoreAfterInit, so the first product details trigger a
        // startup restore; multi-IAP mode starts idle and is announced to the native side.
        this.purchaseState = PurchaseState.RestoreAfterInit;
        if (FriendsApplication.isMultiIapMode())
            this.purchaseState = PurchaseState.None;
        startBillingConnection();
        initNativeRestore();
    }

    protected void onPurchaseSucceeded(String token, String productId,
                                       int resultCode, boolean isRestored) {
        // A purchase handled with code 7 arrives with success false, so revenue and completion
        // analytics are skipped, but completePurchase still queues its callbacks.
        boolean success = resultCode == 0;
        if (success) {
            SkuDetails skuDetails = this.skuDetailsById.get(productId);
            if (skuDetails != null) {
                String currency = skuDetails.d();
                double price = getPriceAmount(skuDetails);
                Analytics.getInstance().logPurchase(productId, currency, price);
            }
        }
        super.completePurchase(token, productId, success, isRestored);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        String productId = "";
        // The first purchase's id is used only to label failures.
        if (purchases != null && purchases.size() > 0)
            productId = getPurchaseSku(purchases.get(0));

        // Code 0 handles new purchases and 7 with a list handles them as restored. 1 gives
        // CANCELLED, -1 gives CODE_-1, and 7 without a list starts an explicit restore query.
        if (result.b() == 0 && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase, result.b(), false);
        } else if (result.b() == 7 && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase, result.b(), true);
        } else if (result.b() == codeUserCancelled) {
            failPurchase("", result.b(), "", productId);
        } else if (result.b() == -1) {
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", productId);
        } else if (result.b() == 7) {
            this.purchaseState = PurchaseState.Restore;
            queryPurchases();
        } else failPurchase("", result.b(), "", productId);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.b() == 0) {
            this.logger.info("OnBillingInitializeSucceeded");
            queryProductDetails();
        } else if (result.b() == codeBillingUnavailable) {
            this.logger.warn("OnBillingInitializeFailed: " + result.a());
            failPurchase("EVENT_PURCHASE_ERROR_NOT_ALLOWED", result.b(), "", "");
        } else {
            this.logger.warn("OnBillingInitializeFailed: " + result.a());
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", "");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.logger.info("onBillingServiceDisconnected");
        // Code 0 reports CONNECTION and resets purchaseState, so a pending purchase is abandoned;
        // the next canStartPurchase reconnects.
        failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0, "onBillingServiceDisconnected", "");
    }

    @Override
    public void afterFulfillPurchase(String token, String productId,
                                     int resultCode, boolean isRestore) {
        super.afterFulfillPurchase(token, productId, resultCode, isRestore);
        // Reached from onAcknowledged after a successful acknowledge or consume.
        onPurchaseSucceeded(token, productId, resultCode, isRestore);
    }

    @Override
    protected boolean isCancelled(int result) {
        return result == codeUserCancelled;
    }

    @Override
    protected void queryPurchases() {
        QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        // Every "inapp" purchase is passed to onPurchasesRestored.
        this.billingClient.queryPurchasesAsync(params, this::onPurchasesRestored);
    }
}
