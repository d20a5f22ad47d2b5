/*
 * Checks the bridge's key-value stores, device and build queries, scene name and locale calls
 * against the Robolectric device. A value saved through UserDefaults must still be readable after
 * GameDevice.start(), which clears the app's singletons and relaunches the activity, so it has to
 * live in storage that outlasts them. In both stores a key that was never set reads as an empty
 * string, not null.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import engine.GameDevice;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

public class SettingsTest extends GameTest
{
	@Test
	public void userDefaultsAreKeptAcrossStarts()
	{
		BigFishNativeBridge.UserDefaults_Save("volume", "0.8");
		idle();
		assertEquals("0.8", BigFishNativeBridge.UserDefaults_Get("volume"));
		GameDevice.start();
		assertEquals("0.8", BigFishNativeBridge.UserDefaults_Get("volume"));
		assertEquals("", BigFishNativeBridge.UserDefaults_Get("never-saved"));
	}

	@Test
	public void runtimePlatformMapKeepsValues()
	{
		BigFishNativeBridge.RuntimePlatformMap_Put("Firebase_ApiKey", "key-1");
		idle();
		assertEquals("key-1", BigFishNativeBridge.RuntimePlatformMap_Get("Firebase_ApiKey"));
		assertEquals("", BigFishNativeBridge.RuntimePlatformMap_Get("missing"));
	}

	@Test
	public void internetConnectionFollowsTheNetwork()
	{
		assertTrue(BigFishNativeBridge.IsInternetConnectionPresent());
		// Before this the default Robolectric network counts as connected; clearing the shadow's
		// active network must make the same query report no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(BigFishNativeBridge.IsInternetConnectionPresent());
	}

	@Test
	public void deviceQueries()
	{
		assertEquals(GameDevice.DEVICE_ID, BigFishNativeBridge.GetDeviceUDID());
		// The "(API 35)" suffix and the 35 returned below hold only while the tests run on that
		// SDK level.
		assertTrue(BigFishNativeBridge.GetDeviceInfo().endsWith("(API 35)"));
		assertTrue(new File(BigFishNativeBridge.GetExternalFolderPath()).isDirectory());
		assertEquals("1.0.0 (1)", BigFishNativeBridge.GetGameVersion());
		assertTrue(BigFishNativeBridge.GetMemoryUsageInKb() >= 0);
		assertEquals(35, BigFishNativeBridge.GetAndroidOSVersion());
		assertFalse(BigFishNativeBridge.IsRunningOnGooglePlayGamesOnPC());
		assertTrue(BigFishNativeBridge.IsEnableSaveDocumentCorruptionCheck());
	}

	@Test
	public void buildSettingsComeFromTheSettingsResource()
	{
		// These expectations are fixed values here, so any change to the build settings behind
		// them must change this test too.
		assertEquals(1, BigFishNativeBridge.GetScriptPackingMode());
		assertFalse(BigFishNativeBridge.IsVersionAmazon());
		assertFalse(BigFishNativeBridge.IsVersionF2P());
		assertFalse(BigFishNativeBridge.IsFullGame());
		assertFalse(BigFishNativeBridge.IsDebugDefined());
		assertTrue(BigFishNativeBridge.IsEnabledCryptedSavefiles());
		assertEquals("OpenSLES", BigFishNativeBridge.AudioStreamFactory_GetAudioEngineName());
		assertEquals("friends", BigFishNativeBridge.GetCurrentGameAlias());
	}

	@Test
	public void sceneNameIsKeptForPurchaseAnalytics()
	{
		BigFishNativeBridge.PlayField_SetCurrentSceneName("Forest");
		idle();
		// The name is read back from getPlatformService(), the same object on which
		// GameDevice.forgetProcess clears sceneName, so a new start forgets it.
		assertEquals("Forest", BigFishNativeBridge.getPlatformService().getCurrentSceneName());
	}

	@Test
	public void localeFollowsTheEngineLanguageNumber()
	{
		// Engine language number 2 must set French both as the default Locale and in the
		// application's configuration.
		BigFishNativeBridge.SetNativeLocale(2);
		idle();
		assertEquals("fr", Locale.getDefault().getLanguage());
		assertEquals("fr", activity.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());

		// The unknown number 19 must leave French in place and log "Unknown locale value 19"
		// rather than throw.
		BigFishNativeBridge.SetNativeLocale(19);
		idle();
		assertEquals("fr", Locale.getDefault().getLanguage());
		assertConsole("Unknown locale value 19");
	}
}
