/*
 * Signs the player in through one of several Firebase Auth routes and reads or changes the
 * player's coin, crystal and vip counts in Firestore. Every sign-in route ends in onSignIn. Every
 * wallet read or change ends in onWalletRead or onWalletFailed. These report back to the game
 * through queued native-bridge calls. Wallet work needs a signed-in user, because the document is
 * keyed by the current uid.
 */
package auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import logging.Logger;

/**
 * Signs the player in through Firebase Auth and keeps the player's wallet in Firestore document
 * users/<uid>. Each step ends in a callback to the game.
 */
public class AuthManager
{
	private static final AuthManager instance = new AuthManager();
	/**
	 * The field order matches the order of updateWalletValue's amounts and the order of the values
	 * in the loaded-wallet callback.
	 */
	private static final String[] WALLET_FIELDS = {"coins", "crystals", "vip"};
	private final Logger logger = Logger.getLogger("AuthManager");

	public static AuthManager getInstance()
	{
		return instance;
	}

	public String getUsersUid()
	{
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// A signed-out state gives "", which wallet() takes to mean that nobody is signed in.
		return user == null ? "" : user.getUid();
	}

	public void authenticateUser()
	{
		FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this::onSignIn);
	}

	public void authenticateViaMail(String email, String password)
	{
		FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(this::onSignIn);
	}

	public void authenticateViaGoogle()
	{
		authenticateViaProvider("google.com");
	}

	public void authenticateViaFacebook()
	{
		authenticateViaProvider("facebook.com");
	}

	public void authenticateViaApple()
	{
		authenticateViaProvider("apple.com");
	}

	private void authenticateViaProvider(String providerId)
	{
		// The sign-in flow runs from the current game activity, so that activity must exist when
		// this is called.
		FirebaseAuth.getInstance()
				.startActivityForSignInWithProvider(Cocos2dxActivity.getCurrent(), OAuthProvider.newBuilder(providerId).build())
				.addOnCompleteListener(this::onSignIn);
	}

	private void onSignIn(Task<AuthResult> task)
	{
		if (task.isSuccessful())
		{
			// On success the game receives the uid of the user who just signed in.
			BigFishNativeBridge.queueCallGameAppFunctionWithString("OnUserAuthenticated", task.getResult().getUser().getUid());
		}
		else
		{
			// When the task carries no exception, the game gets "unknown" as the reason.
			String reason = task.getException() != null ? task.getException().getMessage() : "unknown";
			logger.warn("Authentication failed: " + reason);
			BigFishNativeBridge.queueCallGameAppFunctionWithString("OnUserAuthenticationFailed", reason);
		}
	}

	public void signOut()
	{
		FirebaseAuth.getInstance().signOut();
	}

	/** The signed-in user's wallet document, or null when nobody is signed in. */
	private DocumentReference wallet()
	{
		String uid = getUsersUid();
		return uid.isEmpty() ? null : FirebaseFirestore.getInstance().collection("users").document(uid);
	}

	public void fetchWalletValue(boolean useCache)
	{
		DocumentReference wallet = wallet();
		if (wallet == null)
		{
			onWalletFailed("nobody is signed in");
			return;
		}
		// With Source.CACHE the read uses only the local cache and fails when the document isn't
		// cached there, which ends in the failure callback; otherwise Firestore picks server or
		// cache.
		wallet.get(useCache ? Source.CACHE : Source.DEFAULT).addOnCompleteListener(this::onWalletRead);
	}

	/** Adds the amounts to the wallet's fields. */
	public void updateWalletValue(int addCoins, int addCrystals, int addVip)
	{
		DocumentReference wallet = wallet();
		if (wallet == null)
		{
			onWalletFailed("nobody is signed in");
			return;
		}
		// The chain reads the document, adds each amount to its stored value, and writes all three
		// fields with merge so other fields stay. It then reads again so the game gets the stored
		// result. For example, stored coins of 100 with addCoins 25 write 125. A missing document
		// counts as 0, and a negative amount subtracts.
		int[] added = {addCoins, addCrystals, addVip};
		wallet.get().continueWithTask(task -> {
			Map<String, Object> values = new HashMap<>();
			for (int i = 0; i < WALLET_FIELDS.length; i++)
			{
				values.put(WALLET_FIELDS[i], walletField(task.getResult(), WALLET_FIELDS[i]) + added[i]);
			}
			return wallet.set(values, SetOptions.merge());
		}).continueWithTask(task -> {
			// getResult rethrows a failed write, so the chain fails and onWalletRead reports the
			// failure instead of reading again.
			task.getResult();
			return wallet.get();
		}).addOnCompleteListener(this::onWalletRead);
	}

	private static long walletField(DocumentSnapshot document, String field)
	{
		// A missing document or a missing field counts as 0; Firestore hands integers back as
		// Long.
		Long value = document.exists() ? document.getLong(field) : null;
		return value == null ? 0 : value;
	}

	private void onWalletRead(Task<DocumentSnapshot> task)
	{
		if (!task.isSuccessful())
		{
			onWalletFailed(String.valueOf(task.getException()));
			return;
		}
		DocumentSnapshot document = task.getResult();
		// The game gets the three counts joined by commas in the order coins, crystals, vip, for
		// example "125,3,0".
		BigFishNativeBridge.queueCallGameAppFunctionWithString("OnWalletValueLoaded",
				walletField(document, "coins") + "," + walletField(document, "crystals") + "," + walletField(document, "vip"));
	}

	private void onWalletFailed(String reason)
	{
		logger.warn("Wallet not loaded: " + reason);
		// The reason goes only to the log; the game's callback takes no argument.
		BigFishNativeBridge.queueCallGameAppFunction("OnWalletValueLoadingFailed");
	}
}
