/*
 * Checks that the bridge's report calls reach the analytics console with the right event names and
 * parameters, and that a hint request or an unknown id logs no event. Also checks parseMap pairing
 * and Firebase_GetOptions lookups by key. Each event test calls idle before reading the console
 * lines recorded during the game that GameTest started.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import utils.StringUtils;

public class AnalyticsTest extends GameTest
{
	@Test
	public void eventsReachAnalyticsWithTheirParameters()
	{
		BigFishNativeBridge.ReportEvent(0);
		BigFishNativeBridge.ReportEventWithID(1, "hint-3");
		BigFishNativeBridge.ReportCustomEvent("BOSS_WON", "forest");
		BigFishNativeBridge.ReportCustomEventWithParameterName("LEVEL_START", "level,mode", "3,hard");
		BigFishNativeBridge.ReportEventEarnVirtualCurrency(50, "coins");
		BigFishNativeBridge.ReportEventSpendVirtualCurrency(7, "crystals");
		// Events appear only after queued work runs, so idle must come before the console asserts.
		idle();
		assertConsole("Analytics: Event GAME_START {}");
		assertConsole("Analytics: Event GAME_HINT_REQUEST {id=hint-3}");
		assertConsole("Analytics: Event BOSS_WON {id=forest}");
		// The parameters follow the order of the names (level, then mode) because parseMap keeps
		// insertion order.
		assertConsole("Analytics: Event LEVEL_START {level=3, mode=hard}");
		assertConsole("Analytics: Event EARN_VIRTUAL_CURRENCY {value=50, virtual_currency_name=coins}");
		assertConsole("Analytics: Event SPEND_VIRTUAL_CURRENCY {value=7, virtual_currency_name=crystals}");
	}

	@Test
	public void hintRequestAndUnknownIdsAreDropped()
	{
		// Id 1 resolves to GAME_HINT_REQUEST, yet the test expects it to log no event.
		BigFishNativeBridge.ReportEvent(1);
		BigFishNativeBridge.ReportEvent(42);
		idle();
		assertFalse(hasConsole("Analytics: Event"));
		assertConsole("ReportEvent doesn't exists with id = 42");
	}

	@Test
	public void parseMapPairsNamesWithValues()
	{
		assertEquals("{a=1, b=two, c=}", StringUtils.parseMap("a,b,c", "1,two,").toString());
		assertEquals("{a=1}", StringUtils.parseMap("a", "1,2").toString());
	}

	@Test
	public void firebaseOptionsOfTheDefaultApp()
	{
		assertEquals("1:100000000001:android:0000000000000001", BigFishNativeBridge.Firebase_GetOptions("Firebase_ApplicationId"));
		assertEquals("100000000001", BigFishNativeBridge.Firebase_GetOptions("Firebase_GcmSenderId"));
		assertEquals("local-api-key", BigFishNativeBridge.Firebase_GetOptions("Firebase_ApiKey"));
		assertEquals("friends-local", BigFishNativeBridge.Firebase_GetOptions("Firebase_ProjectId"));
		assertEquals("file:stubs/data/prices.json", BigFishNativeBridge.Firebase_GetOptions("Firebase_DatabaseUrl"));
		assertEquals("stubs/data/storage", BigFishNativeBridge.Firebase_GetOptions("Firebase_StorageBucket"));
		// An unknown key yields the empty string, not null.
		assertEquals("", BigFishNativeBridge.Firebase_GetOptions("Firebase_Other"));
	}
}
