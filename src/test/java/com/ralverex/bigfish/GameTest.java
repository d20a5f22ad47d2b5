/*
 * Base for the game tests: before each test it starts the game through GameDevice. Its helpers run
 * queued work and read the calls that ShadowBigFishNativeBridge recorded. Console checks search
 * the nativeLogToConsole calls.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertTrue;

import engine.GameDevice;
import engine.ShadowBigFishNativeBridge;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game for each test; the engine stand-in records what reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	protected Cocos2dxActivity activity;

	@Before
	public void startGame()
	{
		activity = GameDevice.start();
	}

	protected static void idle()
	{
		GameDevice.idle();
	}

	protected static List<String> calls(String prefix)
	{
		return ShadowBigFishNativeBridge.callsTo(prefix);
	}

	/** The engine's console got a line holding the text. */
	protected static void assertConsole(String text)
	{
		assertTrue(text + " not in " + ShadowBigFishNativeBridge.calls, hasConsole(text));
	}

	protected static boolean hasConsole(String text)
	{
		// This is a substring match, so a text can give just part of a line, as the purchase tests
		// do with an event name alone.
		for (String call : calls("nativeLogToConsole("))
		{
			if (call.contains(text))
			{
				return true;
			}
		}
		return false;
	}
}
