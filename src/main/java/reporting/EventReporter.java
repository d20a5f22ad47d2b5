/*
 * Follows unfulfilled purchases in an in-memory map keyed by purchase token, backed by the
 * TrackedPurchases preferences, and logs product events to Analytics. init replaces the map with
 * the saved entries. trackPurchase and removePurchase change only memory, so their changes persist
 * only when flush runs. flush rewrites the whole preference file from the map and logs one
 * PURCHASE_NOT_FULFILLED event per entry.
 */
package reporting;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.FriendsApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import platform.PurchaseContract;

import analytics.Analytics;

import utils.StringUtils;

/**
 * Follows purchases from the store until they are acknowledged or consumed, and reports product
 * events with the product's price.
 */
public class EventReporter
{
	private final PurchaseContract contract;
	/** Purchase token to "productId date" of each purchase not yet fulfilled. */
	private final Map<String, String> tracked = new HashMap<>();

	public EventReporter(PurchaseContract contract)
	{
		this.contract = contract;
	}

	private static SharedPreferences preferences()
	{
		return FriendsApplication.getInstance().getSharedPreferences("TrackedPurchases", Context.MODE_PRIVATE);
	}

	public void init()
	{
		tracked.clear();
		for (Map.Entry<String, ?> entry : preferences().getAll().entrySet())
		{
			// String.valueOf turns any non-string saved value into its text form rather than
			// failing.
			tracked.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public void trackPurchase(String token, String productId, Date date)
	{
		// The value is the product id, a space, then epoch milliseconds, for example "level2
		// 1234". flush splits on that space to get the two parts back.
		tracked.put(token, productId + " " + date.getTime());
	}

	public void removePurchase(String token)
	{
		tracked.remove(token);
	}

	public void logProductEvent(String event, String productId)
	{
		Map<String, String> params = StringUtils.mapBuilder().put("productId", productId)
				.put("price", contract.getProductInfo(productId, 3)).build();
		Analytics.getInstance().logEvent(event, params, false);
	}

	/** Reports every purchase still waiting and saves the list. */
	public void flush()
	{
		// Clearing first drops the tokens removed since the last flush, so the file mirrors the
		// map exactly.
		SharedPreferences.Editor editor = preferences().edit().clear();
		for (Map.Entry<String, String> entry : tracked.entrySet())
		{
			String[] purchase = entry.getValue().split(" ");
			Analytics.getInstance().logEvent("PURCHASE_NOT_FULFILLED", StringUtils.mapBuilder()
					.put("productId", purchase[0]).put("date", purchase[1]).build(), false);
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.apply();
	}
}
