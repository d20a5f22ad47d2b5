/*
 * Runs the purchase and restore flow shared by billing implementations and reports each outcome to
 * analytics and to the native side. Entry points check connectivity and then call
 * canStartPurchase, which a subclass overrides; when it returns true the flow continues with
 * beginPurchase or queryPurchases. Otherwise the subclass resumes the operation later from
 * purchaseState and pendingProductId. Every operation ends in failPurchase or completePurchase,
 * which choose event names from purchaseState, queue a native callback and reset the state to
 * None. onCreate must run first because it builds the unlock product id that single-product mode
 * depends on.
 */
package com.ralverex.bigfishreplacer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import reporting.EventReporter;

import listeners.ListenerRegistry;

import platform.PurchaseContract;

import analytics.Analytics;

import util.StreamFilter;
import utils.StringUtils;

import logging.Logger;

public abstract class BasePurchaseController
        implements PurchaseContract
{
    /**
     * codeUserCancelled is the value the subclass's isCancelled matches, and
     * codeBillingUnavailable selects the not-allowed error after billing setup fails.
     */
    protected final int codeUserCancelled = 1;
    protected final int codeServiceUnavailable = 2;
    protected final int codeBillingUnavailable = 3;
    /**
     * These are compared with the resultCode field set through setResultCode; on a match the
     * subclass stops before processing a purchase or after it is acknowledged, so no completion
     * callback is queued.
     */
    protected final int stateHandlePurchase = 11;
    protected final int stateConsumeDone = 12;
    private final Logger baseLogger = Logger.getLogger("PurchaseControllerBase");
    protected final EventReporter eventReporter = new EventReporter(this);
    private final Handler handler = new Handler();

    private InitState initState = InitState.NotInited;
    /**
     * Set from the debug property or after the first startup restore; once it is true,
     * restoreOnFirstStart does nothing.
     */
    private boolean restoreDisabled;
    /**
     * The package name plus ".ceunlock", assigned in onCreate; it is null before onCreate runs.
     */
    private String unlockProductId;
    /**
     * Product of the current purchase; the subclass reads it to resume beginPurchase when product
     * details arrive.
     */
    protected String pendingProductId;

    protected int resultCode;
    /**
     * None means idle. RestoreAfterInit marks a startup restore that reports no failure analytics;
     * PurchaseProductId and Restore mark user-started operations.
     */
    protected PurchaseState purchaseState = PurchaseState.None;
    /**
     * Set by onResume and never cleared here; in multi-IAP mode the subclass waits for it before
     * querying product details.
     */
    protected boolean resumed;

    // Reads the debug system property through reflection, as SystemProperties is hidden.
    private void readRestoreDisabledProperty() {
        try {
            Class<?> sysClass = Class.forName("android.os.SystemProperties");

            Method staticStringMethod = sysClass.getMethod(
                    "get", String.class);
            String prop = (String) staticStringMethod.invoke(
                    sysClass, "debug.com.friendlyfox.disable_restore_on_startup");
            // Only the exact value "1" disables the startup restore; any other value, or an
            // exception (including a null result), leaves it enabled.
            if (prop.equals("1")) this.restoreDisabled = true;
        } catch (Exception ex) {
            this.baseLogger.error("TryDisableRestoreOnStartup", ex);
        }
    }

    private static boolean isNonConsumable(String productId) {
        return !BigFishNativeBridge.isIapIdConsumable(productId);
    }

    /**
     * RestoreAfterInit is excluded, so a startup restore shows no long-operation indicator and
     * failPurchase sends it an empty error string.
     */
    private boolean isPurchaseInProgress() {
        return this.purchaseState == PurchaseState.PurchaseProductId ||
                this.purchaseState == PurchaseState.Restore;
    }

    private void startPurchase(String productId) {
        logStep("OnPurchaseProductPressed begin: " + productId, this.initState);
        // State is set before the connectivity check, so going offline is reported as a purchase
        // failure: failPurchase sees PurchaseProductId and EVENT_PURCHASE_ERROR_CONNECTION with
        // code 0, giving EVENT_PURCHASE_FAILED_CONNECTION.
        setPurchasingProduct(productId);

        if(!BigFishNativeBridge.getPlatformService().isInternetConnectionPresent()) {
            this.baseLogger.warn("checkForInternetConnection false");
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0,
                    "StartPurchase_CheckForInternetConnection", productId);
            return;
        }
        // A false result means the subclass has started a connection or a details query, and its
        // callback resumes the purchase.
        if(!canStartPurchase(productId)) return;
        beginPurchase(productId);
    }

    private void logStep(String message, InitState initState) {

    }

    private void reportIapEvent(String eventName, String key, String value) {
        try {
            Map<String, String> params = StringUtils.mapOf(key, value);
            reportEvent(eventName, params);
        } catch (Exception ex) {
            this.baseLogger.error("ReportEventIAP", ex);
        }
    }

    private void reportEvent(String eventName, Map<String, String> params) {
        try {
            // replace removes every occurrence. For example, with a prefix of com.x.,
            // EVENT_PURCHASE_COMPLETED_com.x.gems is logged as PURCHASE_COMPLETED_gems.
            eventName = eventName.replace("EVENT_", "");
            String prefix = FriendsApplication.getConfig().getPackagePrefix();
            if(!StringUtils.isEmpty(prefix)) eventName = eventName.replace(prefix, "");
            else eventName = eventName.replace("com.ffsvideogames.", "");
            Analytics.getInstance().logEvent(eventName, params, false);
        } catch (Exception ex) {
            this.baseLogger.error("ReportEventIAPParams", ex);
        }
    }

    private void reportPurchaseFailed(boolean isRestore,
                                      String errorString, int code,
                                      String productId, String additionalErrorString) {
        try {
            String event = isRestore ? "EVENT_RESTORE_FAILED" : "EVENT_PURCHASE_FAILED";
            boolean hasNoInternet = !BigFishNativeBridge.IsInternetConnectionPresent();
            String reason = null;

            // A non-zero code takes priority: 1 gives CANCELLED and 6 gives CODE_6. With code 0,
            // EVENT_PURCHASE_ERROR_CONNECTION gives CONNECTION, and any other non-null string
            // gives NOINTERNET or NOINFO. A null string with code 0 logs nothing.
            if(code != 0) {
                if(isCancelled(code)) reason = "CANCELLED";
                else reason = String.format(Locale.US, "CODE_%d", code);
            } else if(errorString != null && errorString.contains("EVENT_PURCHASE_ERROR_")) {
                reason = errorString.replace("EVENT_PURCHASE_ERROR_", "");
            } else if(errorString != null) {
                reason = hasNoInternet ? "NOINTERNET" : "NOINFO";
            }

            if(reason != null) {
                String eventName = String.format("%s_%s", event, reason);
                // A restore falls back to getProductId and a purchase falls back to
                // pendingProductId.
                if(StringUtils.isEmpty(productId)) {
                    if(isRestore) productId = getProductId();
                    else productId = this.pendingProductId;
                }
                if(FriendsApplication.isMultiIapMode() && !StringUtils.isEmpty(productId))
                    eventName += String.format("_%s", productId);
                reportIapEvent(eventName, "additionalErrorString", additionalErrorString);
                // A cancellation logs only the per-reason event; any other failure also logs the
                // combined _ALL event with its details.
                if(!isCancelled(code)) {
                    Map<String, String> params = StringUtils.mapBuilder()
                            .put("ERRORCAPTION", reason)
                            .put("IAPNAME", productId)
                            .put("productId", productId)
                            .put("additionalErrorString", additionalErrorString)
                            .build();
                    eventName = String.format("%s_ALL", event);
                    reportEvent(eventName, params);
                }
            }
        } catch(Exception ex) {
            this.baseLogger.error("ReportEventPurchaseFailed", ex);
        }
    }

    protected void setNativePurchasing(boolean interactive) {
        // The interactive argument is not read; the indicator appears only while
        // isPurchaseInProgress holds.
        if(isPurchaseInProgress()) BigFishNativeBridge.setLongOperationVisible(true);
    }

    protected boolean canStartPurchase(String productId) {
        this.baseLogger.info("StartPurchaseIsCanStartPurchase");
        return false;
    }

    @Override
    public void onProductEvent(String eventName, String productId) {
        this.eventReporter.logProductEvent(eventName, productId);
    }

    @Override
    public void restoreOnFirstStart() {
        // Runs once as a non-explicit restore; later calls return at this point.
        if(this.restoreDisabled) return;
        restorePurchases(false);
        this.restoreDisabled = true;
    }

    @Override
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public void onResume() {
        this.resumed = true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede any getProductId or getRestoreProductIds call in single-product mode.
        this.unlockProductId = FriendsApplication.getInstance().getPackageName() + ".ceunlock";

        readRestoreDisabledProperty();
        this.eventReporter.init();
    }

    @Override
    public void onUnlockAllPressed() {
        this.baseLogger.info("OnUnlockAllPressed");
        if (FriendsApplication.isMultiIapMode()) return;

        startPurchase(this.unlockProductId);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onPurchaseProduct(String productId) {
        startPurchase(productId);
    }

    public void afterFulfillPurchase(
            String token, String productId,
            int resultCode, boolean isRestore) {
        // Only logs; the subclass overrides this and then completes the purchase.
        this.baseLogger.info("AfterFulfillPurchase: " + productId);
    }

    /**
     * Single-product mode always returns the unlock id. Multi-IAP mode returns the first id from
     * getRestoreProductIds that isNonConsumable accepts.
     */
    protected String getProductId() {
        String productId = this.unlockProductId;
        if (FriendsApplication.isMultiIapMode()) {
            List<String> products = getRestoreProductIds();
            StreamFilter<String> stream = StreamFilter.of(products);
            productId = stream.filter(
                    BasePurchaseController::isNonConsumable
            ).firstOrNull();
        }
        return productId;
    }

    @Override
    public void onFlushEvents() {
        this.eventReporter.flush();
    }

    protected List<String> getRestoreProductIds() {
        // Multi-IAP mode returns every native id; otherwise it returns a one-element list holding
        // the unlock id.
        if (FriendsApplication.isMultiIapMode()) {
            String[] iapIds = BigFishNativeBridge.getAllIapIds();
            return Arrays.asList(iapIds);
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(this.unlockProductId);
            return skuList;
        }
    }

    @Override
    public void registerListener() {
        ListenerRegistry.add(this);
    }

    protected void initNativeRestore() {
        if (FriendsApplication.isMultiIapMode())
            BigFishNativeBridge.queueIapManagerInited();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected abstract void beginPurchase(String productId);

    protected abstract boolean isCancelled(int result);

    protected abstract void queryPurchases();

    protected void failPurchase(String errorString, int code,
                             String additionalErrorString, String productId) {
        // Analytics are sent only for PurchaseProductId or Restore; a startup restore fails
        // without an event.
        if (this.purchaseState != PurchaseState.None) {
            if (this.purchaseState == PurchaseState.PurchaseProductId)
                reportPurchaseFailed(false, errorString, code, productId, additionalErrorString);
            else if (this.purchaseState == PurchaseState.Restore)
                reportPurchaseFailed(true, errorString, code, productId, additionalErrorString);
        }

        if (this.purchaseState == PurchaseState.None) errorString = "";
        // This also blanks the error for RestoreAfterInit, so a startup restore that goes offline
        // passes "" to the native callback.
        if (!isPurchaseInProgress()) errorString = "";

        if (this.purchaseState != PurchaseState.None) this.baseLogger.warn("OnPurchaseFailed");
        BigFishNativeBridge.setWaitUIVisible(false);

        if (FriendsApplication.isMultiIapMode())
            BigFishNativeBridge.queuePurchaseCallback(
                    productId, false, errorString, "");
        else {
            BigFishNativeBridge.queuePurchaseFailed(errorString);
        }

        this.purchaseState = PurchaseState.None;
    }

    protected void completePurchase(String token, String productId,
                                 boolean success, boolean isRestore) {
        // With multi-IAP mode and the product gems, this gives EVENT_PURCHASE_COMPLETED_gems.
        String tail = FriendsApplication.isMultiIapMode() ? "_" + productId : "";
        String currentSceneName = BigFishNativeBridge.getPlatformService().getCurrentSceneName();

        Map<String, String> valueParams = StringUtils.mapBuilder()
                .put("currentSceneName", currentSceneName)
                .put("IAPNAME", productId)
                .put("productId", productId)
                .build();
        Map<String, String> keyParams =
                StringUtils.mapOf("currentSceneName", currentSceneName);

        this.baseLogger.info("OnPurchaseSucceeded");

        if (success) {
            // A success while idle is a purchase arriving unprompted and is logged as on-startup.
            // A success under RestoreAfterInit logs nothing, and a failure logs no analytics but
            // still queues callbacks.
            if(this.purchaseState == PurchaseState.None) {
                reportEvent("EVENT_RESTORE_COMPLETED_ON_STARTUP" + tail, keyParams);
                reportEvent("EVENT_PURCHASE_COMPLETED_ON_STARTUP_ALL", valueParams);
            }
            else if(this.purchaseState == PurchaseState.PurchaseProductId) {
                reportEvent("EVENT_PURCHASE_COMPLETED" + tail, keyParams);
                reportEvent("EVENT_PURCHASE_COMPLETED_ALL", valueParams);
            }
            else if(this.purchaseState == PurchaseState.Restore) {
                reportEvent("EVENT_RESTORE_COMPLETED" + tail, keyParams);
                reportEvent("EVENT_RESTORE_COMPLETED_ALL", valueParams);
            }
        }

        BigFishNativeBridge.setWaitUIVisible(false);

        String event = "";
        // A restore outside an explicit Restore sends an empty event; multi-IAP mode sends RESTORE
        // for every restore.
        if(!isRestore) event = "EVENT_PURCHASE_COMPLETE";
        else if(this.purchaseState == PurchaseState.Restore) event = "EVENT_RESTORE_COMPLETED";

        if (FriendsApplication.isMultiIapMode())
            BigFishNativeBridge.queuePurchaseCallback(
                    productId, true, isRestore ? "RESTORE" : event, token);

        else {
            BigFishNativeBridge.queuePurchaseCompleted(event);
        }

        BigFishNativeBridge.queueEmptyFlagCallback(false);
        this.purchaseState = PurchaseState.None;
    }

    @Override
    public void onProductPressed(String productId) {
        startPurchase(productId);
    }

    void setPurchasingProduct(String productId) {
        this.purchaseState = PurchaseState.PurchaseProductId;
        this.pendingProductId = productId;
    }

    @Override
    public void restorePurchases(boolean explicit) {
        this.baseLogger.info("RestorePurchase");
        // State is set before the connectivity check, so an offline explicit restore reports
        // EVENT_RESTORE_FAILED_CONNECTION, while a non-explicit one reports nothing.
        this.purchaseState = explicit ? PurchaseState.Restore : PurchaseState.RestoreAfterInit;
        String productId = getProductId();

        if(!BigFishNativeBridge.getPlatformService().isInternetConnectionPresent()) {
            this.baseLogger.warn("checkForInternetConnection false");
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0,
                    "RestorePurchase_CheckForInternetConnection", productId);
            return;
        }
        // When this returns false, the subclass's details callback calls restorePurchases again
        // from purchaseState.
        if(canStartPurchase(productId)) queryPurchases();
    }

    protected enum PurchaseState {
        None,
        RestoreAfterInit,
        PurchaseProductId,
        Restore
    }

    private enum InitState {
        NotInited,
        Inited,
        ProductsRetrieved
    }
}
