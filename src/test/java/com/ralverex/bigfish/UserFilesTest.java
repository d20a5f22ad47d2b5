/*
 * Checks CopyUserFilesInternal, which copies user files from the app's data dir into the external
 * folder and returns that folder's path, and also checks the write-permission request.
 * makeUserFiles writes a 3-byte save under Saves and a 1-byte prefs file under shared_prefs, and
 * sets the save and prefs fields that the checks use, so a test calls it first. The three boolean
 * combinations give different results: (true, true, false) copies both files and keeps them,
 * (true, false, true) copies only Saves and deletes it from the data dir, and with no files made
 * the result is "".
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class UserFilesTest extends GameTest
{
	private File save;
	private File prefs;

	private void makeUserFiles() throws IOException
	{
		save = new File(activity.getDataDir(), "Saves/slot1/game.sav");
		prefs = new File(activity.getDataDir(), "shared_prefs/settings.xml");
		// Parent folders are created first, because Files.write does not create missing
		// directories.
		save.getParentFile().mkdirs();
		prefs.getParentFile().mkdirs();
		Files.write(save.toPath(), new byte[]{1, 2, 3});
		Files.write(prefs.toPath(), new byte[]{4});
	}

	@Test
	public void copyKeepsTheOriginals() throws IOException
	{
		makeUserFiles();
		String target = BigFishNativeBridge.CopyUserFilesInternal(true, true, false);
		assertEquals(BigFishNativeBridge.GetExternalFolderPath(), target);
		assertEquals(3, new File(target, "Saves/slot1/game.sav").length());
		assertTrue(new File(target, "shared_prefs/settings.xml").exists());
		assertTrue(save.exists());
		assertTrue(prefs.exists());
	}

	@Test
	public void moveDeletesTheOriginals() throws IOException
	{
		makeUserFiles();
		String target = BigFishNativeBridge.CopyUserFilesInternal(true, false, true);
		assertTrue(new File(target, "Saves/slot1/game.sav").exists());
		assertFalse(new File(target, "shared_prefs/settings.xml").exists());
		// The whole Saves folder must be gone from the data dir, not just the file, while the
		// prefs file that was not copied stays.
		assertFalse(new File(activity.getDataDir(), "Saves").exists());
		assertTrue(prefs.exists());
	}

	@Test
	public void nothingToCopyGivesAnEmptyPath()
	{
		// No user files were made here, so both calls must return an empty path instead of the
		// external folder.
		assertEquals("", BigFishNativeBridge.CopyUserFilesInternal(true, false, false));
		assertEquals("", BigFishNativeBridge.CopyUserFilesInternal(false, false, true));
	}

	@Test
	public void writePermissionIsRequestedUnlessGranted()
	{
		// Without the grant the call must answer "REQUESTED" and ask for WRITE_EXTERNAL_STORAGE;
		// once the permission is granted it must answer "GRANTED" without asking again.
		assertEquals("REQUESTED", BigFishNativeBridge.RequestExternalWritePermission());
		idle();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("GRANTED", BigFishNativeBridge.RequestExternalWritePermission());
	}
}
