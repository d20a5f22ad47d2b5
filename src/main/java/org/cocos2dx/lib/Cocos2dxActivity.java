/*
 * Builds the root layout with the game view and records itself as the current activity for code
 * that has no activity of its own. In onCreate it also starts the helper, the crash manager and
 * the purchase manager. Each later lifecycle call runs the platform's own handling first and then
 * forwards to ListenerRegistry. Permission results carrying the storage asker's request code go to
 * that asker; any other result gets only the platform handling.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralverex.R;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.crashmanager.CrashManagerHolder;

import listeners.ListenerRegistry;

import logging.Logger;

import platform.PurchaseManagerProvider;

/**
 * The game's activity: it holds the game view and the busy overlay, sets up the crash manager and
 * the purchase manager, and hands its lifecycle on to every registered listener.
 */
public class Cocos2dxActivity extends Activity
{
	/**
	 * Set in onCreate and never reset here, so it holds the most recently created activity.
	 */
	private static Cocos2dxActivity current;
	private final BusyOverlay busyOverlay = new BusyOverlay();
	private final PermissionAsker permissionAsker = new PermissionAsker(this);
	private FrameLayout rootLayout;
	private Cocos2dxGameView gameView;

	/** The running game activity. */
	public static Cocos2dxActivity getCurrent()
	{
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the rest of the setup, so code called from that setup can find this activity.
		current = this;
		rootLayout = new FrameLayout(this);
		gameView = new Cocos2dxGameView(this);
		rootLayout.addView(gameView);
		setContentView(rootLayout);

		Cocos2dxHelper.init(this);
		// This runs after the helper has been given the activity.
		BigFishNativeBridge.flushPendingCalls();
		boolean firebaseSupported = getResources().getBoolean(R.bool.firebase_supported);
		// This runs before ListenerRegistry.onCreate, so anything registered during this setup
		// still receives onCreate.
		CrashManagerHolder.getInstance(this, firebaseSupported,
				() -> Logger.log("Cocos2dxActivity", "Crash report sent")).register();
		PurchaseManagerProvider.getInstance();
		ListenerRegistry.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ListenerRegistry.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ListenerRegistry.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ListenerRegistry.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ListenerRegistry.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ListenerRegistry.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only this request code is forwarded to the asker.
		if (requestCode == PermissionAsker.REQUEST_CODE)
		{
			permissionAsker.onResult(grantResults);
		}
	}

	/** The game view. */
	public Cocos2dxGameView getGameView()
	{
		return gameView;
	}

	/** The busy overlay. */
	public BusyOverlay getBusyOverlay()
	{
		return busyOverlay;
	}

	/** The storage-permission asker. */
	public PermissionAsker getPermissionAsker()
	{
		return permissionAsker;
	}

	/** The root layout. */
	public FrameLayout getRootLayout()
	{
		return rootLayout;
	}

	/** The game draws its own keyboard: the text field then shows no system keyboard on focus. */
	public void setUseGameKeyboard(boolean isUse)
	{
		gameView.getCocos2dxEditText().setShowSoftInputOnFocus(!isUse);
	}

	public void setKeepScreenOn(boolean keepOn)
	{
		if (keepOn)
		{
			// The flag belongs to this activity's window, so it keeps the screen on only while
			// that window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** An alert with the title, the message and an OK button. */
	public void showAlert(String title, String message)
	{
		// With a null listener, the OK button only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
