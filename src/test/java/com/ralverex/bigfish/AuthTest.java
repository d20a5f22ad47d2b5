/*
 * Drives sign-in, wallet and sign-out calls through the bridge and checks the callbacks the game
 * receives. gameCalls reads the recorded calls and then clears them, so each assert sees only the
 * calls made since the previous one.
 */
package com.ralverex.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import engine.ShadowBigFishNativeBridge;

import java.util.List;

import org.junit.Test;

public class AuthTest extends GameTest
{
	private static List<String> gameCalls()
	{
		List<String> found = calls("nativeGameAppCallFunction");
		// This clears every recorded call, not only the game calls, and so resets the log for the
		// next step.
		ShadowBigFishNativeBridge.calls.clear();
		return found;
	}

	@Test
	public void signInThenWalletUpdatesAndReads()
	{
		BigFishNativeBridge.Firebase_AuthenticateViaMail("player@example.com", "secret");
		idle();
		String uid = BigFishNativeBridge.Firebase_GetUsersUID();
		assertEquals(List.of("nativeGameAppCallFunctionWithString(OnUserAuthenticated, " + uid + ")"), gameCalls());

		BigFishNativeBridge.Firestore_UpdateDBWalletValue(100, 5, 1);
		idle();
		// Updates add to the stored wallet: 100 then 20 gives 120, and the zero second and third
		// values leave 5 and 1 unchanged.
		BigFishNativeBridge.Firestore_UpdateDBWalletValue(20, 0, 0);
		idle();
		BigFishNativeBridge.Firestore_GetDBWalletValue(true);
		idle();
		// Both updates and the read report the wallet, which gives three OnWalletValueLoaded
		// calls.
		assertEquals(List.of("nativeGameAppCallFunctionWithString(OnWalletValueLoaded, 100,5,1)",
				"nativeGameAppCallFunctionWithString(OnWalletValueLoaded, 120,5,1)",
				"nativeGameAppCallFunctionWithString(OnWalletValueLoaded, 120,5,1)"), gameCalls());

		BigFishNativeBridge.Firebase_SignOutCurrentUser();
		idle();
		assertEquals("", BigFishNativeBridge.Firebase_GetUsersUID());
		// After sign-out the uid is empty and a wallet read sends OnWalletValueLoadingFailed.
		BigFishNativeBridge.Firestore_GetDBWalletValue(false);
		idle();
		assertEquals(List.of("nativeGameAppCallFunction(OnWalletValueLoadingFailed)"), gameCalls());
	}

	@Test
	public void providersAndAnonymousSignIn()
	{
		// Anonymous sign-in returns false at once; its uid is reported through OnUserAuthenticated
		// after idle.
		assertFalse(BigFishNativeBridge.Firebase_AuthenticateUser());
		idle();
		String anonymous = BigFishNativeBridge.Firebase_GetUsersUID();
		BigFishNativeBridge.Firebase_AuthenticateViaGoogle();
		idle();
		String google = BigFishNativeBridge.Firebase_GetUsersUID();
		BigFishNativeBridge.Firebase_AuthenticateViaApple();
		idle();
		assertEquals(List.of("nativeGameAppCallFunctionWithString(OnUserAuthenticated, " + anonymous + ")",
				"nativeGameAppCallFunctionWithString(OnUserAuthenticated, " + google + ")",
				"nativeGameAppCallFunctionWithString(OnUserAuthenticated, " + BigFishNativeBridge.Firebase_GetUsersUID() + ")"), gameCalls());
		BigFishNativeBridge.Firebase_AuthenticateViaFacebook();
		idle();
		// Facebook sign-in is expected to send exactly one game call.
		assertEquals(1, gameCalls().size());
	}

	@Test
	public void failuresReachTheGame()
	{
		BigFishNativeBridge.Firebase_AuthenticateViaMail("player@example.com", "");
		idle();
		// An empty password fails, and the error text is passed through to the game.
		assertEquals(List.of("nativeGameAppCallFunctionWithString(OnUserAuthenticationFailed, Given String is empty or null)"), gameCalls());
		BigFishNativeBridge.Firestore_UpdateDBWalletValue(1, 1, 1);
		idle();
		// A wallet update with no signed-in user only fails.
		assertEquals(List.of("nativeGameAppCallFunction(OnWalletValueLoadingFailed)"), gameCalls());
		BigFishNativeBridge.Firebase_AuthenticateUser();
		idle();
		// Discards the sign-in callback so that the last assert sees only the wallet read.
		gameCalls();
		BigFishNativeBridge.Firestore_GetDBWalletValue(true);
		idle();
		assertEquals(List.of("nativeGameAppCallFunction(OnWalletValueLoadingFailed)"), gameCalls());
	}
}
