/*
 * Checks local notifications end to end. The debug trigger schedules an alarm, and firing that
 * alarm posts a titled notification on its channel. Behavior 0 stops posting even after a restart.
 * Access is requested only while the permission is missing.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import engine.GameDevice;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationsTest extends GameTest
{
	/** Triggers the debug notification and fires its alarm; returns the posted notifications. */
	private List<Notification> triggerAndFire()
	{
		// The argument is in seconds: the alarm is expected at elapsed realtime plus 5000 ms.
		BigFishNativeBridge.LocalNotifications_DebugTriggerNotification(5);
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// This exact match relies on Robolectric's clock not moving between scheduling and this
		// check.
		assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		idle();
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void triggeredNotificationIsPostedWhenItsAlarmFires()
	{
		List<Notification> posted = triggerAndFire();
		assertEquals(1, posted.size());
		assertEquals("Your friends are waiting", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("local_notifications", posted.get(0).getChannelId());
	}

	@Test
	public void behaviorZeroTurnsNotificationsOffAcrossStarts()
	{
		BigFishNativeBridge.LocalNotifications_SetBehavior(0);
		idle();
		// Starting again shows that the setting was stored, not only held in memory.
		activity = GameDevice.start();
		assertEquals(0, triggerAndFire().size());
	}

	@Test
	public void accessIsRequestedUntilHeld()
	{
		BigFishNativeBridge.LocalNotifications_RequestAccess();
		idle();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// A new start replaces the current activity, so the test reads it back through
		// Cocos2dxActivity.getCurrent.
		GameDevice.start();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		activity = org.cocos2dx.lib.Cocos2dxActivity.getCurrent();
		BigFishNativeBridge.LocalNotifications_RequestAccess();
		idle();
		// Null means that, with the permission granted, no request reached the new activity.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}
}
