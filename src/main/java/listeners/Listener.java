/*
 * Lifecycle hooks with empty defaults, so an implementation overrides only the calls it needs;
 * register adds it to ListenerRegistry, which forwards the activity's calls.
 */
package listeners;

import android.content.Intent;
import android.os.Bundle;

/**
 * A part that follows the game activity's lifecycle once it is registered.
 */
public interface Listener
{
	default void register()
	{
		ListenerRegistry.add(this);
	}

	default void onCreate(Bundle savedInstanceState)
	{
	}

	default void onResume()
	{
	}

	default void onPause()
	{
	}

	default void onStop()
	{
	}

	default void onDestroy()
	{
	}

	default void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	default void onBackground()
	{
	}

	default void onFlushEvents()
	{
	}
}
