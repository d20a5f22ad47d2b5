/*
 * Holds one process-wide crash manager, created on the first getInstance call, and forwards
 * logging and key setting to it.
 */
package com.ralverex.crashmanager;

import android.app.Activity;

import crash.CrashManagerImpl;

public class CrashManagerHolder {
	private static CrashManagerBase instance;
	/**
	 * Only the first call's arguments are used, and every later call returns that same instance.
	 */
	public static CrashManagerBase getInstance(Activity activity, boolean firebaseSupported, Runnable onCrashReportSent) {
		if (instance != null) {
			return instance;
		}
		instance = new CrashManagerImpl(activity, firebaseSupported, onCrashReportSent);
		return instance;
	}

	public static void log(String message) {
		// Messages and keys sent before the first getInstance call are dropped, not buffered.
		if (instance == null) {
			return;
		}
		instance.logMessage(message);
	}

	public static void setKey(String key, String value) {
		if (instance == null) {
			return;
		}
		instance.setKey(key, value);
	}

}
