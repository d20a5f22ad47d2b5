/*
 * Declares the calls that purchase handling and event reporting make on the purchase controller,
 * which must also be a Listener.
 */
package platform;

import listeners.Listener;

/**
 * What the IAP handler and the event reporter ask of the purchase controller.
 */
public interface PurchaseContract extends Listener
{
	void onProductEvent(String eventName, String productId);

	void restoreOnFirstStart();

	void setResultCode(int resultCode);

	void onUnlockAllPressed();

	void onPurchaseProduct(String productId);

	void registerListener();

	void onProductPressed(String productId);

	void restorePurchases(boolean explicit);

	/**
	 * detailParam selects which detail is returned; EventReporter passes 3 to read the price.
	 */
	String getProductInfo(String productId, int detailParam);
}
