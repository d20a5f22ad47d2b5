/*
 * Returns the device's Settings.Secure ANDROID_ID, read through the given context's content
 * resolver.
 */
package utils;

import android.content.Context;
import android.provider.Settings;

public class AppUtils
{
	/** The device id that support, the catalog and the engine know this device by. */
	public static String getId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
