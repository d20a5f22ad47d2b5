/*
 * Checks a cold start from end to end. GameDevice.forgetProcess() empties the process state, the
 * engine side gets an IAP id, the store gets a matching product, and one message is logged while
 * no activity exists yet. GameDevice.launch() then builds and resumes the activity. After that the
 * earlier log line must reach the engine exactly once, Breakpad must be set up once, crash and
 * purchase listeners must be registered, and the product id must be confirmed. The test does not
 * extend GameTest, so it controls the order of process reset and launch itself.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.ralverex.bigfishreplacer.PurchaseController;
import com.ralverex.crashmanager.CrashManagerBase;

import engine.GameDevice;
import engine.ShadowBigFishNativeBridge;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import listeners.ListenerRegistry;

import logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startSetsUpTheGameAndItsListeners() throws Exception
	{
		GameDevice.forgetProcess();
		ShadowBigFishNativeBridge.iapIds.add("level2");
		BillingClient.addProduct(new SkuDetails("level2", "Level 2", "", "$1.99", 1990000, "USD"));
		Logger.log("Boot", "before the activity");
		assertNull(Cocos2dxHelper.getActivity());
		// Nothing may reach nativeLogToConsole before launch; the Boot message must be held and
		// passed on exactly once after the activity exists, as checked below.
		assertEquals(0, ShadowBigFishNativeBridge.callsTo("nativeLogToConsole").size());

		Cocos2dxActivity activity = GameDevice.launch();

		assertSame(activity, Cocos2dxHelper.getActivity());
		assertSame(activity, Cocos2dxActivity.getCurrent());
		assertEquals(1, ShadowBigFishNativeBridge.callsTo("nativeLogToConsole(Boot: before the activity)").size());
		assertEquals(1, ShadowBigFishNativeBridge.callsTo("setUpBreakpad(").size());
		// listeners is a private static field, so it is read by reflection; it is the same field
		// that GameDevice.forgetProcess clears.
		Field field = ListenerRegistry.class.getDeclaredField("listeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(null);
		assertTrue(listeners.stream().anyMatch(l -> l instanceof CrashManagerBase));
		assertTrue(listeners.stream().anyMatch(l -> l instanceof PurchaseController));
		// onCreate built the billing client and told the engine; onResume let the details query run.
		assertEquals(1, ShadowBigFishNativeBridge.callsTo("nativeIAPHandlerOnInAppPurchaseManagerInited").size());
		// There must be exactly one confirmation, for level2 only, the one id given to both the
		// engine's iapIds and the store.
		assertEquals(List.of("nativeIAPHandlerConfirmId(level2)"), ShadowBigFishNativeBridge.callsTo("nativeIAPHandlerConfirmId"));
	}
}
