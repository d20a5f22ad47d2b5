/*
 * Keeps free-to-play prices read from the Firebase Realtime Database and reports connection status
 * to the game through the native bridge. connect watches the database's connected flag and checks
 * whether the root holds data. The two results meet in two shared fields, and sendStatus sends one
 * combined message once the table check has produced its part. reload clears the price map,
 * refills it from the root's numeric children and then tells the game.
 */
package com.ralverex.firebase;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import utils.StringUtils;

import logging.Logger;

public class FirebaseF2PPrices implements PricesProvider.F2PPrices {
	private final Logger logger = Logger.getLogger("FirebaseF2PPrices");

	/**
	 * Keyed by the child key at the database root, with whole-number values narrowed to int.
	 */
	private final Map<String, Integer> prices = new HashMap<>();
	private String connectionStatus="";
	/**
	 * Holds the table-check text, and a status message goes out only while it is non-empty.
	 */
	private String pendingMessage="";

	private void sendStatus()
	{
		// Until the table check has run, connection updates are only stored here and not sent.
		if (StringUtils.isEmpty(pendingMessage)) {
			return;
		}
		String message = "";
		if (!StringUtils.isEmpty(connectionStatus)) {
			message+=connectionStatus;
		} else {
			message+="DATABASE :: FIREBASE : Verification failed. Please try again";
		}
		// Example: "DATABASE :: FIREBASE : Connected" plus ". The price table exist" is sent as
		// one string.
		message+=pendingMessage;
		BigFishNativeBridge.queueCallGameAppFunctionWithString("ResponseDatabaseMessageInfoConnection", message);
		// Both fields are cleared after sending, so each table check leads to at most one message.
		connectionStatus="";
		pendingMessage="";
	}

	private void onPricesLoaded(Task<DataSnapshot> task) {
		if (!task.isSuccessful()) {
			return;
		}
		DataSnapshot dataSnapshot = task.getResult();
		for (DataSnapshot child : dataSnapshot.getChildren()) {
			String key = child.getKey();
			Long value;
			try {
				// Children that are not numbers either throw or yield null, and they are skipped.
				value = child.getValue(Long.class);
			} catch (DatabaseException e) {
				value = null;
			}
			if (value != null) {
				// The cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE wraps.
				int price = (int) (long) value;
				prices.put(key, price);
			}
		}
		BigFishNativeBridge.queueCallGameAppFunction("OnPricesLoadedFromDatabase");
	}

	private void onPriceTableChecked(Task<DataSnapshot> task) {
		if (!task.isSuccessful()) {
			pendingMessage=", but the price table gave an error. " + (task.getException()!=null?task.getException().getMessage():"");
		} else {
			DataSnapshot result = task.getResult();
			if (result.exists()) {
				pendingMessage=". The price table exist";
			} else {
				pendingMessage=", but the price table is empty";
			}
		}
		logger.info(pendingMessage);
		sendStatus();
	}

	///////////////////////////////////////////////////////////////
	///// BEGIN: PricesProvider.F2PPrices interface section ///////
	///////////////////////////////////////////////////////////////

	@Override
	public int getPrice(String name) {
		Integer price = prices.get(name);
		// Unknown names read as 0, and so does every name while a reload is still in flight.
		return price != null ? price : 0;
	}

	@Override
	public void connect()
	{
		// Without internet the no-connection text is stored, but the listener and table check
		// below are still set up.
		if(!BigFishNativeBridge.IsInternetConnectionPresent())
		{
			connectionStatus="DATABASE :: FIREBASE : NO INTERNET";
			logger.info(connectionStatus);
			sendStatus();
		}

		DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
		// The listener stays registered and runs on every change of the connected flag. A
		// non-boolean value leaves connectionStatus as it was.
		connectedRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				Object value = snapshot.getValue();
				if(value != null && value instanceof Boolean) {
					if ((Boolean) value) {
						connectionStatus = "DATABASE :: FIREBASE : Connected";
					} else {
						connectionStatus = "DATABASE :: FIREBASE : Not connected";
					}
				}
				sendStatus();
			}

			@Override
			public void onCancelled(DatabaseError error) {
				sendStatus();
			}
		});

		DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
		// Reads the whole database root only to learn whether it holds any data.
		ref.child("/").get().addOnCompleteListener(this::onPriceTableChecked);
	}

	@Override
	public String getUrl() {
		String msg = "DATABASE :: FIREBASE : URL -> "+FirebaseDatabase.getInstance().getReference();
		logger.info(msg);
		return msg;
	}

	@Override
	public void reload()
	{
		// The map is cleared before the request, so getPrice returns 0 until the new snapshot
		// arrives.
		prices.clear();
		DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
		ref.child("/").get().addOnCompleteListener(this::onPricesLoaded);
	}

	///////////////////////////////////////////////////////////////
	///// E N D: PricesProvider.F2PPrices interface section ///////
	///////////////////////////////////////////////////////////////
}
