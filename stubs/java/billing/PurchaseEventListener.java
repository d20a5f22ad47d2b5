/* Stand-in for the Play billing library (not served): the end of a purchase flow. */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseEventListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
