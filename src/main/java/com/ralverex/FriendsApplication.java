/*
 * Holds the running Application in a static field that onCreate sets, and answers build flags and
 * strings from resources. The static getters and Config's methods read through that field, so they
 * work only once onCreate has run. Before then getInstance returns null and the others throw.
 * onCreate also starts the default Firebase app that the analytics and auth code read.
 */
package com.ralverex;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Keeps the running application and answers the build settings from res/values/settings.xml.
 */
public class FriendsApplication extends Application
{
	private static FriendsApplication instance;
	/**
	 * Created when the class loads, but its methods read resources only when called, through the
	 * instance field.
	 */
	private static final Config config = new Config();

	public static FriendsApplication getInstance()
	{
		return instance;
	}

	public static boolean isMultiIapMode()
	{
		return instance.getResources().getBoolean(R.bool.multi_iap_mode);
	}

	public static Config getConfig()
	{
		return config;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		// The default app reads its options from the google-services string resources.
		FirebaseApp.initializeApp(this);
	}

	public int getScriptPackingMode()
	{
		return getResources().getInteger(R.integer.script_packing_mode);
	}

	public boolean isVersionAmazon()
	{
		return getResources().getBoolean(R.bool.is_version_amazon);
	}

	public boolean isVersionF2P()
	{
		return getResources().getBoolean(R.bool.is_version_f2p);
	}

	public boolean isFullGame()
	{
		return getResources().getBoolean(R.bool.is_full_game);
	}

	public boolean isDebugDefined()
	{
		return getResources().getBoolean(R.bool.is_debug_defined);
	}

	public boolean isEncryptedSavefiles()
	{
		return getResources().getBoolean(R.bool.is_encrypted_savefiles);
	}

	public String getAudioEngineName()
	{
		return getString(R.string.audio_engine_name);
	}

	public static class Config
	{
		public String getPackagePrefix()
		{
			return instance.getString(R.string.package_prefix);
		}

		public String getLicenseKey()
		{
			return instance.getString(R.string.license_key);
		}
	}
}
