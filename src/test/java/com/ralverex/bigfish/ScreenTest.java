/*
 * Drives BigFishNativeBridge's screen-facing calls through the activity that GameTest provides,
 * then checks their visible effects: the busy overlay, the keep-screen-on window flag, the game
 * edit text's input filters and soft-keyboard setting, and saving a wallpaper behind the storage
 * permission. Every bridge call is followed by idle() before anything is checked, so any work it
 * hands to the main thread has run by then. assertDialog reads only the latest AlertDialog, so
 * each test checks just the last dialog shown.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import engine.GameDevice;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreenTest extends GameTest
{
	@Test
	public void busyOverlayShowsThenHides()
	{
		BigFishNativeBridge.ShowLongOperationUI();
		idle();
		// The overlay is taken as the root layout's last child, so it must be added on top, after
		// every other view; hiding is then checked on that same view object.
		View overlay = activity.getRootLayout().getChildAt(activity.getRootLayout().getChildCount() - 1);
		assertTrue(overlay instanceof ProgressBar);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		BigFishNativeBridge.HideLongOperationUI();
		idle();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void keepScreenOnIsSetThenCleared()
	{
		BigFishNativeBridge.PreventDeviceFromSleeping(true);
		idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		BigFishNativeBridge.PreventDeviceFromSleeping(false);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void keyboardFiltersAndGameKeyboard()
	{
		EditText text = activity.getGameView().getCocos2dxEditText();
		// The flag values are combined with |. From the same input "Ab 1-9!", 1 | 2 leaves "Ab19"
		// (the space, '-' and '!' are dropped), 4 | 8 leaves only " -!", and 0 removes every
		// filter so the text stays whole.
		BigFishNativeBridge.SetKeyboardProperties(1 | 2, false);
		idle();
		text.setText("Ab 1-9!");
		assertEquals("Ab19", text.getText().toString());
		BigFishNativeBridge.SetKeyboardProperties(4 | 8, false);
		idle();
		text.setText("Ab 1-9!");
		assertEquals(" -!", text.getText().toString());
		BigFishNativeBridge.SetKeyboardProperties(0, false);
		idle();
		text.setText("Ab 1-9!");
		assertEquals("Ab 1-9!", text.getText().toString());

		// Turning the friends keyboard on must stop the system soft keyboard from showing when the
		// field gets focus, and turning it off must restore it.
		BigFishNativeBridge.SetIsUseFriendsKeyboard(true);
		idle();
		assertFalse(text.getShowSoftInputOnFocus());
		BigFishNativeBridge.SetIsUseFriendsKeyboard(false);
		idle();
		assertTrue(text.getShowSoftInputOnFocus());
	}

	@Test
	public void wallpaperIsSavedAfterThePermissionIsGranted()
	{
		BigFishNativeBridge.SaveWallpaperJpg(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
		idle();
		// The permission is not granted yet, so no dialog may appear; the save must wait on the
		// WRITE_EXTERNAL_STORAGE request, which allowAskedPermissions then answers as Allow.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		GameDevice.allowAskedPermissions(activity);

		assertDialog(activity.getString(com.ralverex.R.string.wallpaper_saved_title), activity.getString(com.ralverex.R.string.wallpaper_saved_message));
		// Exactly one file must be in the public Pictures folder, 4 bytes long like the array
		// passed in and ending in .jpg, so the bytes are written as given.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertEquals(4, saved[0].length());
		assertTrue(saved[0].getName().endsWith(".jpg"));
	}

	@Test
	public void emptyWallpaperShowsTheFailure()
	{
		// The permission is granted up front, so no request holds up the save and the empty array
		// must lead straight to the failure dialog.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BigFishNativeBridge.SaveWallpaperJpg(new byte[0]);
		idle();
		assertDialog(activity.getString(com.ralverex.R.string.wallpaper_failed_title), activity.getString(com.ralverex.R.string.wallpaper_failed_message));
	}

	/**
	 * Only the most recent AlertDialog is compared, on both title and message; dialogs shown
	 * before it are not looked at.
	 */
	private static void assertDialog(String title, String message)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}
}
