/*
 * Loads a catalog through a Firebase app named "Catalog", built from platform values, and tells
 * the game when the catalog is ready. refresh starts three parts. It syncs files under the store
 * folder in Cloud Storage into a local downloads directory, reads the store-folder node of the
 * Realtime Database into name entries, and reads this device's Firestore document into entry
 * pairs. The shared pendingTasks counter tracks the outstanding requests, and finishLoad reports
 * success when the counter returns to zero, or failure on the first error. load separately merges
 * the current game alias and a user key into this device's document.
 */
package com.ralverex.firebase;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.PlatformService;

import settings.FirebaseSettings;

import utils.AppUtils;
import utils.Callbacks;

import logging.Logger;

public class FirestoreCatalog implements CatalogProvider.Catalog {
	private final Logger logger = Logger.getLogger("FirestoreCatalog");

	/**
	 * Flat list read by getName: each database child key, followed by that child's suffix and
	 * lookup pairs.
	 */
	private final List<String> databaseEntries = new ArrayList<>();
	/**
	 * Flat list read by getEntry: the field name and then the value for each field of the device
	 * document, so its size is twice the field count.
	 */
	private final List<String> documentEntries = new ArrayList<>();
	/**
	 * Counts the outstanding steps of a refresh. After a report it is set to Integer.MIN_VALUE, so
	 * later decrements stay far from zero.
	 */
	private int pendingTasks = 0;
	/**
	 * The storage and database folder for the current store build; storeName is the matching
	 * Firestore collection.
	 */
	final String storeFolder = FriendsApplication.getInstance().isVersionAmazon() ? "/Amazon/" : "/Android/";
	final String storeName = FriendsApplication.getInstance().isVersionAmazon() ? "Amazon" : "Android";


	private void onUploaded(Task<Void> task) {
		if(!checkResult(task, "Uploading error")) {
			return;
		}
		logger.info("Document successfully written!");
	}

	private void onDocumentRef(FirebaseFirestore db, String deviceId, DocumentReference docRef, String gameAlias, String userKey, Task<DocumentSnapshot> task) {
		if (!checkResult(task, "GetDocumentReference")) {
			return;
		}
		DocumentSnapshot document = task.getResult();
		if (document!=null && !document.exists()) {
			db.collection(storeName).document(deviceId);
		}
		// The alias-to-key field is merged into the device document, so other fields in it are
		// kept, and a set with merge creates the document if it is missing.
		Map<String, String> userData = Collections.singletonMap(gameAlias, userKey);
		docRef
			.set(userData, SetOptions.merge())
			.addOnCompleteListener(this::onUploaded);
	}

	private void finishStep() {
		finishLoad(false);
	}

	/**
	 * Reaching zero without an error means every step is done, and success is reported. An error
	 * reports failure at once and locks the counter.
	 */
	private void finishLoad(boolean error) {
		decrementPending();
		if (pendingTasks == 0 && !error) {
			pendingTasks = Integer.MIN_VALUE;
			BigFishNativeBridge.HideLongOperationUI();
			BigFishNativeBridge.queueCallGameAppFunction("OnCatalogLoadedFromFirebase");
		} else if (error) {
			pendingTasks = Integer.MIN_VALUE;
			BigFishNativeBridge.HideLongOperationUI();
			logger.warn("Some errors when loading; using offline version");
			BigFishNativeBridge.queueCallGameAppFunction("OnCatalogLoadingFailed");
		}
	}

	private void decrementPending() {
		pendingTasks--;
	}

	private static FirebaseOptions buildFirebaseOptions(){
		FirebaseSettings firebaseSettings = new FirebaseSettings();

		// Maps each platform value key to the settings setter that receives it, so the loop fills
		// every field before the options are built.
		HashMap<String, Callbacks.Setter<String>> keySetters = new HashMap<String, Callbacks.Setter<String>>() {{
				put("Firebase_ApplicationId", firebaseSettings::setAppId);
				put("Firebase_GcmSenderId", firebaseSettings::setSenderId);
				put("Firebase_ApiKey", firebaseSettings::setApiKey);
				put("Firebase_ProjectId", firebaseSettings::setProjectId);
				put("Firebase_DatabaseUrl", firebaseSettings::setDatabaseUrl);
				put("Firebase_StorageBucket", firebaseSettings::setStorageBucket);
			}};

		PlatformService platformService = BigFishNativeBridge.getPlatformService();
		for (String key : keySetters.keySet()) {
			keySetters.get(key).apply(platformService.getPlatformValue(key));
		}
		return new FirebaseOptions.Builder()
			.setApplicationId(firebaseSettings.appId)
			.setGcmSenderId(firebaseSettings.senderId)
			.setApiKey(firebaseSettings.apiKey)
			.setStorageBucket(firebaseSettings.storageBucket)
			.setDatabaseUrl(firebaseSettings.databaseUrl)
			.setProjectId(firebaseSettings.projectId)
			.build();
	}

	private void incrementPending() {
		pendingTasks++;
	}

	private <T> boolean checkResult(Task<T> task, String operation) {
		if (!task.isSuccessful()) {
			Exception exception = task.getException();
			logger.error(operation+" - " + (exception != null ? exception.toString() : ""));
			return false;
		}

		return true;
	}

	private void downloadList() {
		// Uses the app named "Catalog", so ensureFirebaseInit must run first, as refresh does.
		FirebaseStorage storage = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog"));
		StorageReference storageRef = storage.getReference();

		StorageReference listRef = storageRef.child(storeFolder);
		FriendsApplication application = FriendsApplication.getInstance();
		File rootPath = application.getFilesDir();
		File localDirectory = new File(rootPath, "downloads");
		if (!localDirectory.exists()) {
			localDirectory.mkdirs();
		}

		// This count covers the listing call. onListed removes it after the per-file counts.
		incrementPending();
		listRef.listAll()
			.addOnCompleteListener(result -> onListed(localDirectory, result));
	}

	public static void ensureFirebaseInit() {
		FriendsApplication application = FriendsApplication.getInstance();
		List<FirebaseApp> list = FirebaseApp.getApps(application);
		// With two or more Firebase apps already present, setup is skipped. Otherwise an app named
		// "Catalog" is registered with options built from platform values.
		if (list.size() >= 2) {
			return;
		}
		FirebaseApp.initializeApp(application, buildFirebaseOptions(), "Catalog");
	}

	private void onFileDownloaded(String name, Task<?> task) {
		// A failed download reports failure for the whole refresh. A successful one removes the
		// count that onMetadata added for it.
		if(!checkResult(task, "Downloading item error: " + name)) {
			finishLoad(true);
			return;
		}
		finishStep();
	}

	private void onMetadata(
		String localFileName,
		File file,
		StorageReference item,
		Task<StorageMetadata> result) {
		if(!checkResult(result, "Metadata error: " + localFileName)) {
			finishLoad(true);
		} else {
			// A missing local file counts as size 0, so it is downloaded unless the remote object
			// is also empty.
			long localSize = file.exists() ? file.length() : 0L;
			long remoteSize = result.getResult().getSizeBytes();
			// Equal sizes mean the file is current, so a count is added and removed at once and no
			// download starts.
			if (localSize == remoteSize) {
				incrementPending();
				finishStep();

			} else {
				// This count is removed by onFileDownloaded when the transfer finishes.
				incrementPending();
				item.getFile(file)
					.addOnCompleteListener(task -> onFileDownloaded(localFileName, task));

			}
		}
		// Removes the count that onListed added for this file's metadata request.
		finishStep();
	}

	private void onListed(File localDirectory, Task<ListResult> result) {
		if(!checkResult(result, "Downloading list error")) {
			finishLoad(true);
			return;
		}
		ListResult listResult = result.getResult();
		if(listResult == null) {
			logger.error("Downloading list error - result = null");
			finishLoad(true);
			return;
		}
		for (StorageReference item : listResult.getItems()) {
			// Local names are lower-cased, so remote names that differ only in case map to the
			// same local file.
			String localFileName = item.getName().toLowerCase();
			File file = new File(localDirectory, localFileName);
			incrementPending();
			item.getMetadata()
				.addOnCompleteListener(task -> onMetadata(localFileName, file, item, task));
		}
		// Closes the listing step once the per-file counts are added, so a listing of zero files
		// that completes last still finishes the load.
		finishStep();
	}

	private void onDatabaseListed(Task<DataSnapshot> task) {
		if(!checkResult(task, "databaseref child")) {
			finishLoad(true);
			return;
		}

		databaseEntries.clear();
		DataSnapshot result = task.getResult();
		for (DataSnapshot child : result.getChildren()) {
			String gameKey = child.getKey();
			databaseEntries.add(gameKey);
			// Each child's value is read as a map from suffix to lookup string. For example, child
			// "g1" holding {"a": "x"} adds g1, a and x in that order.
			Map<String, String> suffixes = (Map<String, String>) child.getValue();
			for (String suffix : suffixes.keySet()) {

				String lookup = suffixes.get(suffix);
				databaseEntries.add(suffix);
				databaseEntries.add(lookup);
			}
		}
		finishStep();
	}

	private void onDocumentListed(Task<DocumentSnapshot> task) {
		if(!checkResult(task, "")) {
			finishLoad(true);
			return;
		}

		//noinspection ConstantConditions
		DocumentSnapshot document = task.getResult();
		documentEntries.clear();
		if (document.exists()) {
			final Map<String, Object> data = document.getData();
			for (String name: data.keySet()) {
				documentEntries.add(name);
				Object value = data.get(name);
				documentEntries.add((String) value);
			}
		}
		finishStep();

	}

	///////////////////////////////////////////////////////////////
	///// BEGIN: CatalogProvider interface section               //
	///////////////////////////////////////////////////////////////

	@Override
	public String getName(int i) {
		// Indexes the flat list built by onDatabaseListed, and an index out of range throws
		// IndexOutOfBoundsException.
		return databaseEntries.get(i);
	}

	@Override
	public int getNameCount() {
		return databaseEntries.size();
	}

	@Override
	public int getEntryCount() {
		return documentEntries.size();
	}

	@Override
	public String getEntry(int i) {
		return documentEntries.get(i);
	}

	@Override
	public void load(String userKey) {
		FriendsApplication application = FriendsApplication.getInstance();
		ensureFirebaseInit();
		FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));
		String deviceId = AppUtils.getId(application);

		String gameAlias = BigFishNativeBridge.GetCurrentGameAlias();
		// The device ID names the document, and onDocumentRef writes the alias field whether or
		// not the document already existed.
		DocumentReference docRef = db.collection(storeName).document(deviceId);
		docRef.get()
			.addOnCompleteListener(result -> onDocumentRef(db, deviceId, docRef, gameAlias, userKey, result));
	}
	@Override
	public void refresh() {
		// Without internet, failure is reported at once, and no request starts and no progress UI
		// is shown.
		if(!BigFishNativeBridge.IsInternetConnectionPresent()) {
			logger.warn("No internet");
			BigFishNativeBridge.queueCallGameAppFunction("OnCatalogLoadingFailed");
			return;
		}

		FriendsApplication application = FriendsApplication.getInstance();
		ensureFirebaseInit();

		FirebaseApp catalogApp = FirebaseApp.getInstance("Catalog");
		DatabaseReference databaseReference = FirebaseDatabase.getInstance(catalogApp).getReference();
		FirebaseFirestore db = FirebaseFirestore.getInstance(catalogApp);
		// finishLoad hides this progress UI on success or on failure.
		BigFishNativeBridge.ShowLongOperationUI();

		// Counter trace: downloadList adds 1 for the listing, and the database read and the
		// document read add 1 each, giving 3. A listing of two files adds 2 and removes its own 1,
		// giving 4. Each file's metadata result adds 1 and removes 1 for the comparison, then
		// removes the file's count, which brings the counter to 2. When the two reads each remove
		// 1, the counter is 0 and success is reported.
		pendingTasks = 0;
		downloadList();
		incrementPending();
		databaseReference.child(storeFolder)
			.get()
			.addOnCompleteListener(this::onDatabaseListed);

		incrementPending();
		String deviceId = AppUtils.getId(application);
		db.collection(storeName)
			.document(deviceId)
			.get()
			.addOnCompleteListener(this::onDocumentListed);
	}

	///////////////////////////////////////////////////////////////
	///// E N D: CatalogProvider interface section               //
	///////////////////////////////////////////////////////////////
}
