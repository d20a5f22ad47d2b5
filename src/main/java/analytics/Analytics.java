/*
 * Builds named analytics events with string parameters and writes each one to the log through
 * logEvent, which every other reporting method ends in. The currency and purchase reports turn
 * their numbers into strings before they build the parameter map. getOptions reads the default
 * Firebase app, so that app must be initialized before it is called.
 */
package analytics;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.HashMap;
import java.util.Map;

import utils.StringUtils;

import logging.Logger;

/**
 * Game analytics: each event goes to the Java log with its parameters.
 */
public class Analytics
{
	private static final Analytics instance = new Analytics();
	private final Logger logger = Logger.getLogger("Analytics");

	public static Analytics getInstance()
	{
		return instance;
	}

	public void logEvent(String name, Map<String, String> params, boolean flag)
	{
		logger.info("Event " + name + " " + params);
	}

	public void reportEarnCurrency(int amount, String type)
	{
		reportCurrency("EARN_VIRTUAL_CURRENCY", amount, type);
	}

	public void reportSpendCurrency(int amount, String type)
	{
		reportCurrency("SPEND_VIRTUAL_CURRENCY", amount, type);
	}

	/**
	 * Both currency reports share this shape: reportEarnCurrency(50, "gems") logs
	 * EARN_VIRTUAL_CURRENCY with value "50" and virtual_currency_name "gems".
	 */
	private void reportCurrency(String name, int amount, String type)
	{
		logEvent(name, StringUtils.mapBuilder().put("value", String.valueOf(amount)).put("virtual_currency_name", type).build(), false);
	}

	public void logPurchase(String productId, String currency, double price)
	{
		// The price goes through String.valueOf(double), so a price of 2 becomes "2.0" and 1.99
		// stays "1.99".
		Map<String, String> params = StringUtils.mapBuilder().put("item_id", productId)
				.put("currency", currency).put("value", String.valueOf(price)).build();
		logEvent("PURCHASE", params, false);
	}

	/** The default Firebase app's option for one of the Firebase_* keys, or "". */
	public String getOptions(String key)
	{
		FirebaseOptions options = FirebaseApp.getInstance().getOptions();
		Map<String, String> values = new HashMap<>();
		values.put("Firebase_ApplicationId", options.getApplicationId());
		values.put("Firebase_GcmSenderId", options.getGcmSenderId());
		values.put("Firebase_ApiKey", options.getApiKey());
		values.put("Firebase_ProjectId", options.getProjectId());
		values.put("Firebase_DatabaseUrl", options.getDatabaseUrl());
		values.put("Firebase_StorageBucket", options.getStorageBucket());
		// An unknown key gives "", and so does a known option that has no value in the app's
		// options.
		String value = values.get(key);
		return value == null ? "" : value;
	}
}
