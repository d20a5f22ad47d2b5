/*
 * Exercises the purchase flow through the bridge against a billing client given chosen products,
 * purchases and setup result. startWith resets the process, registers level2 as an IAP id and
 * coins100 as a consumable one, then launches the game and clears the recorded calls. Results are
 * checked in two places: the console events and the game's purchase callback, whose arguments
 * start with the product id, a false result flag and the error name.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import engine.GameDevice;
import engine.ShadowBigFishNativeBridge;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends GameTest
{
	/** Starts the game anew with the engine's IAP ids and the store's products. */
	private void startWith(int setupResponseCode, SkuDetails... products)
	{
		GameDevice.forgetProcess();
		ShadowBigFishNativeBridge.iapIds.addAll(List.of("level2", "coins100"));
		ShadowBigFishNativeBridge.consumableIds.add("coins100");
		for (SkuDetails product : products)
		{
			BillingClient.addProduct(product);
		}
		// A nonzero setup code makes purchases fail as not allowed, with the code named in the
		// event: 3 gives CODE_3.
		BillingClient.setSetupResponseCode(setupResponseCode);
		activity = GameDevice.launch();
		// Cleared after launch so that startup calls never reach the asserts.
		ShadowBigFishNativeBridge.calls.clear();
	}

	private void startWithProducts()
	{
		// The price text "?" of coins100 holds no digit, so its shown price comes from the micros
		// and currency: 990000 micros in EUR reads "EUR 0.99".
		startWith(0, new SkuDetails("level2", "Level 2", "The second level", "$1.99", 1990000, "USD"),
				new SkuDetails("coins100", "100 Coins", "A bag of coins", "?", 990000, "EUR"));
	}

	private static void assertCallback(String call)
	{
		// Exactly one purchase callback is expected, and it must match.
		assertEquals(List.of(call), calls("nativeIAPHandlerOnPurchaseCallback"));
	}

	private static Purchase purchase(int state) throws JSONException
	{
		// Built from JSON with a fixed signature string, which the key shipped with the game does
		// not verify.
		return new Purchase("{\"productId\":\"level2\",\"purchaseToken\":\"token-1\",\"purchaseTime\":1700000000000,\"purchaseState\":" + state + "}", "c2lnbmF0dXJl");
	}

	@Test
	public void purchaseEndsUnpaid()
	{
		startWithProducts();
		BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP("level2");
		idle();
		// This billing client ends an unpaid purchase as cancelled, with empty extra error text.
		assertConsole("Event PURCHASE_FAILED_CANCELLED_level2 {additionalErrorString=}");
		// A cancellation sends an empty product id and an empty error name.
		assertCallback("nativeIAPHandlerOnPurchaseCallback(, false, , )");
		ShadowBigFishNativeBridge.calls.clear();
		BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP("coins100");
		idle();
		assertConsole("Event PURCHASE_FAILED_CANCELLED_coins100");
		// In multi-IAP mode the single-product unlock does nothing.
		BigFishNativeBridge.OnUnlockNowPressed();
		idle();
		// There is still only one callback, from the consumable's cancellation, so the unlock
		// added none.
		assertEquals(1, calls("nativeIAPHandlerOnPurchaseCallback").size());
	}

	@Test
	public void unknownProductsEndInProductNotFound()
	{
		// No products are given, so the store knows neither IAP id.
		startWith(0);
		BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP("level2");
		idle();
		assertConsole("Event PURCHASE_FAILED_PRODUCT_NOT_FOUND_level2");
		assertCallback("nativeIAPHandlerOnPurchaseCallback(, false, EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND, )");
	}

	@Test
	public void billingSetupFailureIsNotAllowed()
	{
		startWith(3);
		BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP("level2");
		idle();
		assertConsole("Event PURCHASE_FAILED_ALL {ERRORCAPTION=CODE_3, IAPNAME=level2");
		assertCallback("nativeIAPHandlerOnPurchaseCallback(, false, EVENT_PURCHASE_ERROR_NOT_ALLOWED, )");
	}

	@Test
	public void restoresWithoutPurchasesAreEmpty()
	{
		startWithProducts();
		BigFishNativeBridge.RestorePurchases(true);
		idle();
		// A restore with nothing owned reports RESTORE_EMPTY for level2, and the extra text names
		// the QueryPurchases step.
		assertConsole("Event RESTORE_FAILED_RESTORE_EMPTY_level2 {additionalErrorString=QueryPurchases}");
		assertCallback("nativeIAPHandlerOnPurchaseCallback(, false, EVENT_PURCHASE_ERROR_RESTORE_EMPTY, )");
		ShadowBigFishNativeBridge.calls.clear();
		BigFishNativeBridge.Purchase_RestoreInterruptedPurchases();
		idle();
		// With no interrupted purchases, a single callback with an empty error is sent.
		assertCallback("nativeIAPHandlerOnPurchaseCallback(, false, , )");
		ShadowBigFishNativeBridge.calls.clear();
		BigFishNativeBridge.InAppPurchaseManager_InitPricesCompleted();
		// Called twice, yet only one callback is expected, so the repeat call adds nothing.
		BigFishNativeBridge.InAppPurchaseManager_InitPricesCompleted();
		idle();
		assertEquals(1, calls("nativeIAPHandlerOnPurchaseCallback").size());
	}

	@Test
	public void purchaseFailsValidationWithTheShippedKey() throws JSONException
	{
		startWithProducts();
		// An owned, purchased item goes through signature validation during restore, and it fails
		// here.
		BillingClient.addPurchase(purchase(Purchase.PurchaseState.PURCHASED));
		BigFishNativeBridge.RestorePurchases(true);
		idle();
		assertConsole("Event RESTORE_FAILED_VALIDATION_level2");
		assertCallback("nativeIAPHandlerOnPurchaseCallback(level2, false, EVENT_PURCHASE_ERROR_VALIDATION, )");
	}

	@Test
	public void pendingPurchaseFails() throws JSONException
	{
		startWithProducts();
		BillingClient.addPurchase(purchase(Purchase.PurchaseState.PENDING));
		BigFishNativeBridge.RestorePurchases(true);
		idle();
		// A pending purchase is not granted; the game receives "Purchase is pending" as the error
		// text.
		assertConsole("HandlePurchase PENDING");
		assertCallback("nativeIAPHandlerOnPurchaseCallback(level2, false, Purchase is pending, )");
	}

	@Test
	public void alreadyPurchasedDialogRestores()
	{
		startWithProducts();
		BigFishNativeBridge.OnAlreadyPurchasedPressed();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the dialog runs a restore that finds nothing.
		assertCallback("nativeIAPHandlerOnPurchaseCallback(, false, EVENT_PURCHASE_ERROR_RESTORE_EMPTY, )");
		BigFishNativeBridge.RestorePurchases(false);
		idle();
		// A restore with explicit false is expected to leave a dialog showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void productPropertiesAndLuaEvents()
	{
		startWithProducts();
		// Property 1 is the title, 2 the description and 3 the price. An unknown product reads "".
		assertEquals("Level 2", BigFishNativeBridge.IAPHandler_GetIAPProperty("level2", 1));
		assertEquals("The second level", BigFishNativeBridge.IAPHandler_GetIAPProperty("level2", 2));
		assertEquals("$1.99", BigFishNativeBridge.IAPHandler_GetIAPProperty("level2", 3));
		assertEquals("EUR 0.99", BigFishNativeBridge.IAPHandler_GetIAPProperty("coins100", 3));
		assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty("level9", 1));
		BigFishNativeBridge.Purchase_HandledInAppFromLuaSide("PURCHASE_SHOWN", "level2");
		idle();
		// The Lua-side event carries the product id and its price, as
		// EventReporter.logProductEvent builds them.
		assertConsole("Event PURCHASE_SHOWN {productId=level2, price=$1.99}");
	}

	@Test
	public void stoppingEndsTheBillingConnection()
	{
		startWithProducts();
		// Builds a separate activity and takes it through pause and stop to end the billing
		// connection.
		org.robolectric.Robolectric.buildActivity(org.cocos2dx.lib.Cocos2dxActivity.class).setup().pause().stop();
		idle();
		ShadowBigFishNativeBridge.calls.clear();
		BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP("level2");
		idle();
		// The next purchase must set billing up again, which logs a fresh initialization success.
		assertConsole("PurchaseController: OnBillingInitializeSucceeded");
	}
}
