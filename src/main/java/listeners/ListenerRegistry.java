/*
 * Keeps the registered listeners in one static list in the order they registered, and forwards
 * each lifecycle call to all of them in that order.
 */
package listeners;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import utils.Callbacks;

/**
 * The registered listeners, and the activity's lifecycle handed on to each of them.
 */
public class ListenerRegistry
{
	private static final List<Listener> listeners = new ArrayList<>();

	public static void add(Listener listener)
	{
		// contains compares with equals, so registering the same listener twice keeps a single
		// entry.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	private static void forEach(Callbacks.Setter<Listener> call)
	{
		// Iterating over a copy lets a listener register another one during a call without
		// breaking the loop; a listener added that way gets the next call, not this one.
		for (Listener listener : new ArrayList<>(listeners))
		{
			call.apply(listener);
		}
	}

	public static void onCreate(Bundle savedInstanceState)
	{
		forEach(listener -> listener.onCreate(savedInstanceState));
	}

	public static void onResume()
	{
		forEach(Listener::onResume);
	}

	public static void onPause()
	{
		forEach(Listener::onPause);
	}

	/** Stopping sends the game to the background, so pending events are flushed too. */
	public static void onStop()
	{
		// Every listener finishes onStop before any of them gets onBackground, and all of them get
		// onBackground before onFlushEvents.
		forEach(Listener::onStop);
		forEach(Listener::onBackground);
		forEach(Listener::onFlushEvents);
	}

	public static void onDestroy()
	{
		forEach(Listener::onDestroy);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		forEach(listener -> listener.onActivityResult(requestCode, resultCode, data));
	}
}
