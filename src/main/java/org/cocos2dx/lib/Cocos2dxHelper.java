/*
 * Holds the game activity in a static field that Cocos2dxActivity sets in onCreate, and posts work
 * to the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Knows the game activity once it is set up, and runs work on the game thread.
 */
public class Cocos2dxHelper
{
	private static Activity activity;

	public static void init(Activity gameActivity)
	{
		activity = gameActivity;
	}

	/** The game activity once init has run, else null. */
	public static Activity getActivity()
	{
		return activity;
	}

	/** Runs the runnable on the game thread: the engine's loop runs on the main looper here. */
	public static void runOnGameThread(Runnable runnable)
	{
		// Posting always defers the work, even when the caller is already on the main thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
