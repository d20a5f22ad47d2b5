/*
 * Covers the database price table and the games catalog as reached through the bridge. Prices read
 * 0 until Firebase_LoadF2PDatabasePrices has run; non-numeric and unknown keys also read 0.
 * putCatalogOptions points the runtime Firebase options at a chosen JSON file, so each catalog
 * test controls what the load reads. A catalog load ends in either OnCatalogLoadedFromFirebase or
 * OnCatalogLoadingFailed. The tests cover a good file, a failing last download, a missing file and
 * no network.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class FirebaseTest extends GameTest
{
	@Test
	public void pricesLoadFromTheDatabase()
	{
		// Before any load the table is empty, so every key reads 0.
		assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("coins_big"));
		BigFishNativeBridge.Firebase_LoadF2PDatabasePrices();
		idle();
		// The trailing "(" in the prefix matches only the plain call, not
		// nativeGameAppCallFunctionWithString.
		assertEquals(List.of("nativeGameAppCallFunction(OnPricesLoadedFromDatabase)"), calls("nativeGameAppCallFunction("));
		assertEquals(499, BigFishNativeBridge.Firebase_GetF2PPrice("coins_big"));
		assertEquals(99, BigFishNativeBridge.Firebase_GetF2PPrice("coins_small"));
		// "note" holds text, not a price.
		assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("note"));
		assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("unknown"));
		assertEquals("DATABASE :: FIREBASE : URL -> file:stubs/data/prices.json", BigFishNativeBridge.Firebase_GetDatabaseMessageURL());
	}

	@Test
	public void connectionMessageNamesTheStatusAndTheTable()
	{
		BigFishNativeBridge.Firebase_RequestDatabaseMessageInfoConnection();
		idle();
		assertEquals(List.of("nativeGameAppCallFunctionWithString(ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE : Connected. The price table exist)"),
				calls("nativeGameAppCallFunctionWithString"));
	}

	private void putCatalogOptions(String databaseUrl)
	{
		BigFishNativeBridge.RuntimePlatformMap_Put("Firebase_ApplicationId", "1:100000000002:android:0000000000000002");
		BigFishNativeBridge.RuntimePlatformMap_Put("Firebase_GcmSenderId", "100000000002");
		BigFishNativeBridge.RuntimePlatformMap_Put("Firebase_ApiKey", "catalog-key");
		BigFishNativeBridge.RuntimePlatformMap_Put("Firebase_ProjectId", "friends-catalog");
		BigFishNativeBridge.RuntimePlatformMap_Put("Firebase_DatabaseUrl", databaseUrl);
		BigFishNativeBridge.RuntimePlatformMap_Put("Firebase_StorageBucket", "stubs/data/storage");
		// Runs the queued puts so that the new options are in place before the test goes on.
		idle();
	}

	@Test
	public void catalogLoadsWhatUserDataSet()
	{
		putCatalogOptions("file:stubs/data/catalog.json");
		// The user id set here becomes the second user data element after the load.
		BigFishNativeBridge.Firestore_SetUserData("player-7");
		idle();
		BigFishNativeBridge.Firestore_LoadGamesCatalog();
		idle();
		assertEquals(List.of("nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)"), calls("nativeGameAppCallFunction("));
		// The games data is flat: each game's name, then a time-of-day and image pair for each
		// variant. Forest has two variants and harbor has one, so 5 + 3 gives 8.
		assertEquals(8, BigFishNativeBridge.Firestore_GetGamesDataCount());
		String[] games = {"forest", "day", "forest_day.png", "night", "forest_night.png", "harbor", "day", "harbor_day.png"};
		for (int i = 0; i < games.length; i++)
		{
			assertEquals(games[i], BigFishNativeBridge.Firestore_GetGamesDataElement(i));
		}
		assertEquals(2, BigFishNativeBridge.Firestore_GetUserDataCount());
		assertEquals("friends", BigFishNativeBridge.Firestore_GetUserDataElement(0));
		assertEquals("player-7", BigFishNativeBridge.Firestore_GetUserDataElement(1));
		File downloads = new File(activity.getFilesDir(), "downloads");
		// The saved file must match the source in byte count. The saved name is lower case, while
		// the source is Forest.txt.
		assertEquals(new File("stubs/data/storage/Android/Forest.txt").length(), new File(downloads, "forest.txt").length());
		assertTrue(new File(downloads, "harbor.txt").exists());
		// Child 1 of the root layout is expected to be hidden once loading ends.
		assertEquals(android.view.View.GONE, activity.getRootLayout().getChildAt(1).getVisibility());
		// A second load replaces what the first one read.
		BigFishNativeBridge.Firestore_LoadGamesCatalog();
		idle();
		// Counts stay at 8 and 2 rather than doubling, which shows the second load replaced the
		// first one's data.
		assertEquals(8, BigFishNativeBridge.Firestore_GetGamesDataCount());
		assertEquals(2, BigFishNativeBridge.Firestore_GetUserDataCount());
	}

	@Test
	public void catalogFailsWhenTheLastStepFails() throws Exception
	{
		putCatalogOptions("file:stubs/data/catalog.json");
		File downloads = new File(activity.getFilesDir(), "downloads");
		// A full folder where harbor.txt goes: its download, the last step, fails.
		new File(downloads, "harbor.txt/saved").mkdirs();
		// forest.txt already holds the source's content before the load.
		Files.copy(new File("stubs/data/storage/Android/Forest.txt").toPath(), new File(downloads, "forest.txt").toPath());
		BigFishNativeBridge.Firestore_LoadGamesCatalog();
		idle();
		assertEquals(List.of("nativeGameAppCallFunction(OnCatalogLoadingFailed)"), calls("nativeGameAppCallFunction("));
	}

	@Test
	public void catalogFailsOnAnUnreadableDatabase()
	{
		putCatalogOptions("file:stubs/data/missing.json");
		BigFishNativeBridge.Firestore_LoadGamesCatalog();
		idle();
		assertEquals(List.of("nativeGameAppCallFunction(OnCatalogLoadingFailed)"), calls("nativeGameAppCallFunction("));
	}

	@Test
	public void catalogWithoutInternetOnlyFails()
	{
		// With no active network, the catalog load is expected to fail.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BigFishNativeBridge.Firestore_LoadGamesCatalog();
		idle();
		assertEquals(List.of("nativeGameAppCallFunction(OnCatalogLoadingFailed)"), calls("nativeGameAppCallFunction("));
		// With no network, nothing is added: the root layout keeps its one child, whereas the
		// successful load leaves a second child.
		assertEquals(1, activity.getRootLayout().getChildCount());
	}
}
