/*
 * Checks that the bridge's menu and link calls open the expected view or mail intents, that the
 * rate dialog and rate button open the store page, and that the mail-app check depends on some app
 * handling mailto. assertOpened takes the next started activity, so each bridge call must start
 * exactly one activity, in order.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LinksTest extends GameTest
{
	private void assertOpened(String action, String uri)
	{
		// Runs queued work first in case the bridge starts the activity from it.
		idle();
		// getNextStartedActivity consumes the intent, so each call to assertOpened checks the
		// following one.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(uri, started.getDataString());
	}

	@Test
	public void menuButtonsFollowTheSettings()
	{
		assertTrue(BigFishNativeBridge.IsCanShowNewsletterButton());
		assertTrue(BigFishNativeBridge.IsCanShowMainMenuRateButton());
	}

	@Test
	public void menuLinksOpenTheirUrls()
	{
		BigFishNativeBridge.OnMainMenuGiveFeedback();
		assertOpened(Intent.ACTION_VIEW, "https://www.example.com/feedback");
		BigFishNativeBridge.OnPrivacyPolicyPressed();
		assertOpened(Intent.ACTION_VIEW, "https://www.example.com/privacy");
		BigFishNativeBridge.OnTermsOfUsePressed();
		assertOpened(Intent.ACTION_VIEW, "https://www.example.com/terms");
		BigFishNativeBridge.OnSupportPressed();
		assertOpened(Intent.ACTION_VIEW, "https://www.example.com/support");
		BigFishNativeBridge.OnMoreGamesPressed();
		assertOpened(Intent.ACTION_VIEW, "https://www.example.com/games");
		BigFishNativeBridge.OnNewsletterPressed();
		assertOpened(Intent.ACTION_VIEW, "https://www.example.com/newsletter");
		BigFishNativeBridge.OpenGameStoreURL("https://store.example.com/game/42");
		assertOpened(Intent.ACTION_VIEW, "https://store.example.com/game/42");
	}

	@Test
	public void rateDialogOpensTheStorePage()
	{
		BigFishNativeBridge.OnRateTriggered();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate the game", shadowOf(dialog).getTitle().toString());
		// The dialog's positive button must open the same store page as OnRateNowPressed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertOpened(Intent.ACTION_VIEW, "market://details?id=com.ralverex");
		BigFishNativeBridge.OnRateNowPressed();
		assertOpened(Intent.ACTION_VIEW, "market://details?id=com.ralverex");
	}

	@Test
	public void emailNamesTheDeviceAfterEmailSetProps()
	{
		// The subject is percent-encoded, turning the space into %20, while the body is passed
		// through as given.
		BigFishNativeBridge.OpenEmail("Help me", "support@example.com", "Hi%20there");
		assertOpened(Intent.ACTION_SENDTO, "mailto:support@example.com?subject=Help%20me&body=Hi%20there");
		// After EmailSetProps(true) the body gains two encoded line breaks, then an encoded
		// "Device ID: " label and the device id.
		BigFishNativeBridge.EmailSetProps(true);
		BigFishNativeBridge.OpenEmail("Help", "support@example.com", "Hi");
		assertOpened(Intent.ACTION_SENDTO, "mailto:support@example.com?subject=Help&body=Hi%0A%0ADevice%20ID%3A%20" + engine.GameDevice.DEVICE_ID);
	}

	@Test
	public void canSendEmailOnlyWithAMailApp()
	{
		// Robolectric starts with no activity resolving mailto, so the check is false.
		assertFalse(BigFishNativeBridge.IsCanSendEmail());
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new android.content.pm.ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "Compose";
		// Registering a single resolver for a SENDTO mailto intent is enough to make the check
		// true.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
		assertTrue(BigFishNativeBridge.IsCanSendEmail());
	}
}
