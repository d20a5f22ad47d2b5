/*
 * Keeps one waiting callback: askStoragePermission stores it and sends the request, and the
 * activity passes the result back to onResult.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import utils.Callbacks;

/**
 * Asks for the storage permission and hands the answer to the waiting callback.
 */
public class PermissionAsker
{
	static final int REQUEST_CODE = 7001;
	private final Activity activity;
	private Callbacks.Setter<Boolean> callback;

	PermissionAsker(Activity activity)
	{
		this.activity = activity;
	}

	public void askStoragePermission(Callbacks.Setter<Boolean> onAnswer)
	{
		// A second ask before the answer arrives replaces the first callback, which is then never
		// called.
		callback = onAnswer;
		activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
	}

	void onResult(int[] grantResults)
	{
		Callbacks.Setter<Boolean> waiting = callback;
		// The field is cleared before the call, so a callback that asks again keeps its new
		// callback.
		callback = null;
		if (waiting != null)
		{
			// An empty result, such as from a cancelled request, counts as denied.
			waiting.apply(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}
}
