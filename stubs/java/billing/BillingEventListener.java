/* Stand-in for the Play billing library (not served): the connection's events. */
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingEventListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
