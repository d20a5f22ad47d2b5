/*
 * Forwards each purchase request from the engine one-to-one to a PurchaseContract, passing product
 * ids and flags through unchanged. It also owns the single already-purchased dialog.
 */
package platform;

import android.app.AlertDialog;

import com.ralverex.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The engine's purchase requests, handed to the purchase controller.
 */
public class IapHandler
{
	private final PurchaseContract purchases;
	private AlertDialog alreadyPurchasedDialog;

	IapHandler(PurchaseContract purchases)
	{
		this.purchases = purchases;
	}

	public void purchaseNonConsumable(String productId)
	{
		purchases.onPurchaseProduct(productId);
	}

	public void purchaseConsumable(String productId)
	{
		purchases.onProductPressed(productId);
	}

	public void unlockNow()
	{
		purchases.onUnlockAllPressed();
	}

	public void restorePurchases()
	{
		// The player-facing restore passes true and the interrupted-purchase restore passes false
		// to the same contract method.
		purchases.restorePurchases(true);
	}

	public void restoreInterruptedPurchases()
	{
		purchases.restorePurchases(false);
	}

	public void initPricesCompleted()
	{
		purchases.restoreOnFirstStart();
	}

	public void setTestMode(int state)
	{
		// The test state goes on to the contract as its result code.
		purchases.setResultCode(state);
	}

	public void handledInAppFromLuaSide(String productType, String productId)
	{
		purchases.onProductEvent(productType, productId);
	}

	public String getProperty(String productId, int property)
	{
		return purchases.getProductInfo(productId, property);
	}

	/** Shows the already-purchased dialog, whose restore button restores the purchases. */
	public void setAlreadyPurchasedVisible(boolean visible)
	{
		// Any dialog already shown is dismissed first, so at most one exists and passing false
		// only closes it.
		if (alreadyPurchasedDialog != null)
		{
			alreadyPurchasedDialog.dismiss();
			alreadyPurchasedDialog = null;
		}
		if (visible)
		{
			// The dialog is built on the current game activity, and its restore button takes the
			// same path as restorePurchases.
			alreadyPurchasedDialog = new AlertDialog.Builder(Cocos2dxActivity.getCurrent())
					.setTitle(R.string.already_purchased_title)
					.setMessage(R.string.already_purchased_message)
					.setPositiveButton(R.string.restore, (dialog, which) -> restorePurchases())
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}
}
