/*
 * Posts one fixed notification built from string resources when the alarm broadcast arrives,
 * unless the stored behavior is 0.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralverex.R;

/**
 * Posts the local notification when its alarm fires, unless local notifications are turned off.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "local_notifications";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// When no behavior has been stored, the default 1 lets the notification through.
		if (LocalNotificationManager.preferences(context).getInt("behavior", 1) == 0)
		{
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists changes nothing, so this can run on every
		// broadcast.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.notification_title))
				.setContentText(context.getString(R.string.notification_text))
				.setAutoCancel(true)
				.build();
		// The fixed id 1 makes a new notification replace one that is still shown.
		manager.notify(1, notification);
	}
}
