/*
 * Stores the notification behavior in shared preferences, which the receiver reads when its alarm
 * fires, and schedules that alarm on request. Asking for the notification permission needs the
 * current game activity.
 */
package notifications;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.ralverex.FriendsApplication;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Local notifications: the behavior the engine sets, and an alarm that has the receiver post one.
 */
public class LocalNotificationManager
{
	private static final LocalNotificationManager instance = new LocalNotificationManager();

	public static LocalNotificationManager getInstance()
	{
		return instance;
	}

	/**
	 * Package-private so that the receiver reads the same preferences file.
	 */
	static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
	}

	/** Asks for POST_NOTIFICATIONS where the API level needs it. */
	public void requestAccess()
	{
		Cocos2dxActivity activity = Cocos2dxActivity.getCurrent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
		{
			// The answer comes back to the activity's permission callback under this request code.
			activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 7002);
		}
	}

	/** 0 turns local notifications off. */
	public void setBehavior(int behavior)
	{
		preferences(FriendsApplication.getInstance()).edit().putInt("behavior", behavior).apply();
	}

	public void debugTrigger(int seconds)
	{
		Context context = FriendsApplication.getInstance();
		// Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call, so a
		// new trigger replaces an alarm that is still pending.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0,
				new Intent(context, LocalNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm counts from boot time and wakes the device. 1000L keeps the product a long, so
		// 30 seconds fires 30000 ms after now.
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, operation);
	}
}
