/*
 * Connects a Cocos2d-x game's native code to the Android side. The capitalized static methods
 * marked @CalledFromNative either answer at once on the calling thread or wrap their work in a
 * lambda for platformService.runOnMainThread. There, private helpers hand the work to
 * PlatformService, the IAP handler from PurchaseManagerProvider, AuthManager, CatalogProvider,
 * PricesProvider, Analytics, LocalNotificationManager or the current Cocos2dxActivity. Calls in
 * the other direction go through the public queue* methods, which hand a private wrapper to
 * Cocos2dxHelper.runOnGameThread so the native methods declared at the end run from that queue.
 * Console lines that arrive before Cocos2dxHelper.getActivity() is set wait in pendingCalls until
 * flushPendingCalls replays them. All state is static: one PlatformService built at class load,
 * the logger and the pending-line buffer.
 */
package com.ralverex.bigfish;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.widget.TextView;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.crashmanager.CrashManagerHolder;
import com.ralverex.firebase.CatalogProvider;
import com.ralverex.firebase.PricesProvider;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Map;

import input.KeyboardFilters;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import platform.PlatformService;
import platform.PlatformServiceFactory;
import platform.PurchaseManagerProvider;
import platform.ReportEventType;

import analytics.Analytics;

import auth.AuthManager;

import wallpaper.WallpaperSaver;

import utils.AppUtils;
import utils.DeviceInfo;
import utils.StringUtils;

import logging.Logger;

import notifications.LocalNotificationManager;

/**
 * The class is never instantiated for its work; every member is static. Entry points with a return
 * value read their answer synchronously, while void entry points mostly defer through
 * runOnMainThread, so a value written by a void call may not be visible to an immediate read.
 */
@SuppressWarnings("unused")
public class BigFishNativeBridge
{
	private static final Logger logger = Logger.getLogger("BigFishNativeBridge");

	/**
	 * Created once when the class is initialized and shared by every entry point and helper;
	 * getPlatformService returns this same instance, so CopyUserFilesInternal and
	 * RuntimePlatformMap_Get reach the same object as the direct field uses.
	 */
	private static final PlatformService platformService = PlatformServiceFactory.create();

	/**
	 * Console lines logged while Cocos2dxHelper.getActivity() is null, in arrival order, until
	 * flushPendingCalls resends them.
	 */
	private static final ArrayList<String> pendingCalls = new ArrayList<>();

	/**
	 * Save wallpaper jpg file
	 *
	 * @param jpgFileBytes file bytes
	 */
	@CalledFromNative
	public static void SaveWallpaperJpg(byte[] jpgFileBytes)
	{
		// Only the log line runs on the calling thread; the permission check, the save and the
		// alert all happen later, inside the work handed to runOnMainThread.
		Logger.log("BigFishNativeBridge", "SaveWallpaperJpg");

		// The save-and-alert step is built as a Runnable first so that runWithStoragePermission
		// can run the same work either immediately or from the permission callback.
		Runnable runnable = () -> BigFishNativeBridge.showWallpaperResult(jpgFileBytes);

		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.runWithStoragePermission(runnable));
	}

	@CalledFromNative
	public static String UserDefaults_Get(String key)
	{
		// Reads synchronously on the caller's thread, whereas UserDefaults_Save defers its write
		// through runOnMainThread; if that deferral is asynchronous, a Get issued right after a
		// Save can run before the write.
		return platformService.getUserDefault(key);
	}

	@CalledFromNative
	public static void UserDefaults_Save(String key, String value)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.saveUserDefault(key, value));
	}

	@CalledFromNative
	public static void SaveJavaDummyException()
	{
		// Only records a fixed text through CrashManagerHolder.log; no exception is created or
		// thrown despite the method name.
		CrashManagerHolder.log("LUA CRASH");
	}

	@CalledFromNative
	public static boolean IsInternetConnectionPresent()
	{
		return platformService.isInternetConnectionPresent();
	}

	@CalledFromNative
	public static String GetDeviceInfo()
	{
		return DeviceInfo.getInfo();
	}

	@CalledFromNative
	public static String GetDeviceUDID()
	{
		return AppUtils.getId(FriendsApplication.getInstance());
	}

	@CalledFromNative
	public static int GetScriptPackingMode()
	{
		return FriendsApplication.getInstance().getScriptPackingMode();
	}

	@CalledFromNative
	public static boolean IsRunningOnGooglePlayGamesOnPC()
	{
		// Nothing here catches exceptions, so this call needs Cocos2dxActivity.getCurrent() to
		// return a live activity.
		return Cocos2dxActivity.getCurrent().getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
	}

	@CalledFromNative
	public static String GetExternalFolderPath()
	{
		return platformService.getExternalFolderPath();
	}

	@CalledFromNative
	public static boolean IsVersionAmazon()
	{
		return FriendsApplication.getInstance().isVersionAmazon();
	}

	@CalledFromNative
	public static boolean IsVersionF2P()
	{
		return FriendsApplication.getInstance().isVersionF2P();
	}

	@CalledFromNative
	public static boolean IsCanShowNewsletterButton()
	{
		// Inverts the platform flag: a hidden newsletter answers false here.
		return !platformService.isNewsletterHidden();
	}

	@CalledFromNative
	public static boolean IsCanShowMainMenuRateButton()
	{
		return platformService.canShowMainMenuRateButton();
	}

	@CalledFromNative
	public static boolean IsFullGame()
	{
		return FriendsApplication.getInstance().isFullGame();
	}

	@CalledFromNative
	public static boolean IsDebugDefined()
	{
		return FriendsApplication.getInstance().isDebugDefined();
	}

	@CalledFromNative
	public static String GetCurrentGameAlias()
	{
		return platformService.getGameAlias();
	}

	@CalledFromNative
	public static String GetGameVersion()
	{
		try
		{
			// Any failure from here on, including a null current activity or a package lookup
			// error, lands in the catch and yields the fixed fallback string.
			Context context = Cocos2dxActivity.getCurrent();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				// getLongVersionCode carries versionCodeMajor in its upper 32 bits; the int cast
				// keeps only the lower 32 bits, which hold the plain versionCode.
				versionCode = (int)packageInfo.getLongVersionCode();
			}
			else
			{
				versionCode = packageInfo.versionCode;
			}
			// For example, versionName "2.3" with versionCode 45 gives "2.3 (45)"; a null
			// versionName is formatted as "null (45)".
			return String.format("%s (%d)", packageInfo.versionName, versionCode);
		}
		catch (Exception e)
		{
			return "1.0.0";
		}
	}

	@CalledFromNative
	public static int GetMemoryUsageInKb()
	{
		// Starts at 0 so that any failure below, such as a null activity or service, leaves the
		// reported usage at 0 instead of propagating.
		int usage = 0;
		try
		{
			int pid = Process.myPid();
			ActivityManager activityManager = (ActivityManager)Cocos2dxActivity.getCurrent().getSystemService(Context.ACTIVITY_SERVICE);
			// One pid is passed, so the returned array has one entry and index 0 is this process;
			// getTotalPss reports its proportional set size in kilobytes.
			Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{pid});
			usage = memoryInfos[0].getTotalPss();
		}
		catch (Exception e)
		{
		}
		return usage;
	}

	@CalledFromNative
	public static void HideLongOperationUI()
	{
		// Hiding goes through setWaitUIVisible, which only toggles the busy overlay's visibility.
		// Showing goes through setLongOperationVisible, which also passes the activity and root
		// layout to setVisibleIn.
		BigFishNativeBridge.setWaitUIVisible(false);
	}

	@CalledFromNative
	public static void ShowLongOperationUI()
	{
		BigFishNativeBridge.setLongOperationVisible(true);
	}

	@CalledFromNative
	public static void ReportEvent(int id)
	{
		// Unknown ids are logged and dropped inside reportEvent, after the deferral, so the native
		// caller gets no error back.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.reportEvent(id));
	}

	@CalledFromNative
	public static void ReportEventWithID(int id, String param)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.reportEventWithId(id, param));
	}

	@CalledFromNative
	public static void ReportCustomEvent(String id, String name)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.reportCustomEvent(id, name));
	}

	@CalledFromNative
	public static void ReportCustomEventWithParameterName(String id, String name, String value)
	{
		// Arguments are reordered: the native id becomes the analytics event name, while name and
		// value are the strings that StringUtils.parseMap turns into the parameter map.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.reportCustomEventWithParameters(name, value, id));
	}

	@CalledFromNative
	public static void ReportEventEarnVirtualCurrency(int id, String currencyType)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.reportEventEarnCurrency(id, currencyType));
	}

	@CalledFromNative
	public static void ReportEventSpendVirtualCurrency(int id, String currencyType)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.reportEventSpendCurrency(id, currencyType));
	}

	@CalledFromNative
	public static void EmailSetProps(boolean needToAuthenticate)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.applyEmailProps(needToAuthenticate));
	}

	@CalledFromNative
	public static boolean IsCanSendEmail()
	{
		return platformService.canSendEmail();
	}

	@CalledFromNative
	public static void OpenEmail(String subject, String to, String encodedBody)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.openEmail(subject, to, encodedBody));
	}

	@CalledFromNative
	public static void OpenGameStoreURL(String url)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.openGameStoreUrl(url));
	}

	@CalledFromNative
	public static void OnMainMenuAppeared()
	{
		Logger.log("BigFishNativeBridge", "OnMainMenuAppeared");
	}

	@CalledFromNative
	public static void OnMainMenuDisappeared()
	{
		Logger.log("BigFishNativeBridge", "OnMainMenuDisappeared");
	}

	@CalledFromNative
	public static void OnMainMenuGiveFeedback()
	{
		Logger.log("BigFishNativeBridge", "OnMainMenuGiveFeedback");
		// Each On*Pressed handler below logs on the calling thread and then defers the platform
		// action through runOnMainThread, so the log line always precedes the action.
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openGiveFeedback);
	}

	@CalledFromNative
	public static void OnPrivacyPolicyPressed()
	{
		Logger.log("BigFishNativeBridge", "OnPrivacyPolicyPressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openPrivacyPolicy);
	}

	@CalledFromNative
	public static void OnTermsOfUsePressed()
	{
		Logger.log("BigFishNativeBridge", "OnTermsOfUsePressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openTermsOfUse);
	}

	@CalledFromNative
	public static void OnSupportPressed()
	{
		Logger.log("BigFishNativeBridge", "OnSupportPressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openSupport);
	}

	@CalledFromNative
	public static void OnRateTriggered()
	{
		Logger.log("BigFishNativeBridge", "OnRateTriggered");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openRateDialog);
	}

	@CalledFromNative
	public static void OnRateNowPressed()
	{
		Logger.log("BigFishNativeBridge", "OnRateNowPressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openRateNow);
	}

	@CalledFromNative
	public static void OnMoreGamesPressed()
	{
		Logger.log("BigFishNativeBridge", "OnMoreGamesPressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openMoreGames);
	}

	@CalledFromNative
	public static void OnNewsletterPressed()
	{
		Logger.log("BigFishNativeBridge", "OnNewsletterPressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::openNewsletter);
	}

	@CalledFromNative
	public static void OnGuidePressed()
	{
	}

	@CalledFromNative
	public static boolean IsEnableSaveDocumentCorruptionCheck()
	{
		// Constant answer: the corruption check is reported as enabled on every build.
		return true;
	}

	@CalledFromNative
	public static boolean IsEnabledCryptedSavefiles()
	{
		return FriendsApplication.getInstance().isEncryptedSavefiles();
	}

	@CalledFromNative
	public static String CopyUserFilesInternal(boolean copyDocuments, boolean copyPreferences, boolean move)
	{
		// Runs synchronously on the caller's thread and returns the platform service's result
		// string as is; the move flag is passed straight through.
		return BigFishNativeBridge.getPlatformService().copyUserFiles(copyDocuments, copyPreferences, move);
	}

	@CalledFromNative
	public static String RequestExternalWritePermission()
	{
		return platformService.requestExternalWritePermission();
	}

	@CalledFromNative
	public static void PlayField_SetCurrentSceneName(String name)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.setCurrentSceneName(name));
	}

	@CalledFromNative
	public static void SetNativeLocale(int localeValue)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.setLocale(localeValue));
	}

	@CalledFromNative
	public static String RuntimePlatformMap_Get(String key)
	{
		return BigFishNativeBridge.getPlatformService().getPlatformValue(key);
	}

	@CalledFromNative
	public static void RuntimePlatformMap_Put(String key, String value)
	{
		// The write is deferred while RuntimePlatformMap_Get reads synchronously, so a Put
		// followed at once by a Get may not see the new value.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.putPlatformValue(key, value));
	}

	@CalledFromNative
	public static void Purchase_RestoreInterruptedPurchases()
	{
		// Unlike most purchase entry points, this one and Purchase_SetTestMode and
		// Purchase_HandledInAppFromLuaSide call the IAP handler directly on the calling thread.
		PurchaseManagerProvider.getInstance().getIapHandler().restoreInterruptedPurchases();
	}

	@CalledFromNative
	public static void Purchase_SetTestMode(int state)
	{
		PurchaseManagerProvider.getInstance().getIapHandler().setTestMode(state);
	}

	@CalledFromNative
	public static void RestorePurchases(boolean flag)
	{
		// The flag chooses between two actions: true triggers a restore through the IAP handler,
		// false only shows the already-purchased UI, the same as OnAlreadyPurchasedPressed.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.restoreInterruptedPurchases(flag));
	}

	@CalledFromNative
	public static void Purchase_HandledInAppFromLuaSide(String productType, String productId)
	{
		PurchaseManagerProvider.getInstance().getIapHandler().handledInAppFromLuaSide(productType, productId);
	}

	@CalledFromNative
	public static void SetKeyboardProperties(int typeFlags, boolean isSameKeybordInFullscreen)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.applyKeyboardFilters(typeFlags, isSameKeybordInFullscreen));
	}

	@CalledFromNative
	public static void SetIsUseFriendsKeyboard(boolean isUse)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.setUseFriendsKeyboard(isUse));
	}

	@CalledFromNative
	public static void InAppPurchaseManager_InitPricesCompleted()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::onInitPricesCompleted);
	}

	@CalledFromNative
	public static String IAPHandler_GetIAPProperty(String productId, int property)
	{
		// Answers synchronously; the meaning of the int property is left entirely to the IAP
		// handler.
		return PurchaseManagerProvider.getInstance().getIapHandler().getProperty(productId, property);
	}

	@CalledFromNative
	public static void InAppPurchaseManager_PurchaseNonConsumableIAP(String productId)
	{
		Logger.log("BigFishNativeBridge", "InAppPurchaseManager_PurchaseNonConsumableIAP");
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.purchaseNonConsumableIap(productId));
	}

	@CalledFromNative
	public static void InAppPurchaseManager_PurchaseConsumableIAP(String productId)
	{
		Logger.log("BigFishNativeBridge", "InAppPurchaseManager_PurchaseNonConsumableIAP");
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.purchaseConsumableIap(productId));
	}

	@CalledFromNative
	public static void OnUnlockNowPressed()
	{
		Logger.log("BigFishNativeBridge", "OnUnlockNowPressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::unlockNow);
	}

	@CalledFromNative
	public static void OnAlreadyPurchasedPressed()
	{
		Logger.log("BigFishNativeBridge", "OnAlreadyPurchasedPressed");
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::showAlreadyPurchased);
	}

	/**
	 * Implemented in native code and callable from Java; unlike the native methods at the end of
	 * the class, it has no wrapper here.
	 */
	public static native boolean nativeIsPurchased();

	@CalledFromNative
	public static int GetAndroidOSVersion()
	{
		// Returns the API level as a plain int, for example 28 on Android 9.
		return Build.VERSION.SDK_INT;
	}

	@CalledFromNative
	public static void PreventDeviceFromSleeping(boolean keepOn)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.setKeepScreenOn(keepOn));
	}

	@CalledFromNative
	public static void Firestore_GetDBWalletValue(boolean useCache)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.fetchDbWalletValue(useCache));
	}

	@CalledFromNative
	public static void Firestore_UpdateDBWalletValue(int addCoins, int addCrystals, int addVip)
	{
		// The three amounts are passed through unchanged to AuthManager.updateWalletValue; nothing
		// here checks their sign or range.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.updateDbWalletValue(addCoins, addCrystals, addVip));
	}

	@CalledFromNative
	public static int Firestore_GetGamesDataCount()
	{
		// These four catalog readers run synchronously; the index arguments go straight to
		// CatalogProvider with no bounds check of their own.
		return CatalogProvider.getInstance().getNameCount();
	}

	@CalledFromNative
	public static String Firestore_GetGamesDataElement(int index)
	{
		return CatalogProvider.getInstance().getName(index);
	}

	@CalledFromNative
	public static int Firestore_GetUserDataCount()
	{
		return CatalogProvider.getInstance().getEntryCount();
	}

	@CalledFromNative
	public static String Firestore_GetUserDataElement(int index)
	{
		return CatalogProvider.getInstance().getEntry(index);
	}

	@CalledFromNative
	public static void Firestore_LoadGamesCatalog()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::fetchGamesCatalog);
	}

	@CalledFromNative
	public static void Firestore_SetUserData(String data)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.setUserData(data));
	}

	@CalledFromNative
	public static void Firebase_RequestDatabaseMessageInfoConnection()
	{
		// The connection is started on the caller's thread, while Firebase_LoadF2PDatabasePrices
		// defers its reload through runOnMainThread.
		PricesProvider.getInstance().connect();
	}

	@CalledFromNative
	public static String Firebase_GetDatabaseMessageURL()
	{
		return PricesProvider.getInstance().getUrl();
	}

	@CalledFromNative
	public static void Firebase_LoadF2PDatabasePrices()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::loadF2PPrices);
	}

	@CalledFromNative
	public static int Firebase_GetF2PPrice(String productId)
	{
		return PricesProvider.getInstance().getPrice(productId);
	}

	@CalledFromNative
	public static void Firebase_AuthenticateViaGoogle()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::authenticateViaGoogle);
	}

	@CalledFromNative
	public static void Firebase_AuthenticateViaFacebook()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::authenticateViaFacebook);
	}

	@CalledFromNative
	public static boolean Firebase_AuthenticateUser()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::authenticateUser);
		// The authentication is only queued at this point, so the false returned here never
		// reflects its outcome.
		return false;
	}

	@CalledFromNative
	public static void Firebase_AuthenticateViaApple()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::authenticateViaApple);
	}

	@CalledFromNative
	public static void Firebase_AuthenticateViaMail(String email, String password)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.authenticateViaMail(email, password));
	}

	@CalledFromNative
	public static void Firebase_SignOutCurrentUser()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::signOutUser);
	}

	@CalledFromNative
	public static String Firebase_GetUsersUID()
	{
		return AuthManager.getInstance().getUsersUid();
	}

	@CalledFromNative
	public static String Firebase_GetOptions(String key)
	{
		return Analytics.getInstance().getOptions(key);
	}

	@CalledFromNative
	public static String AudioStreamFactory_GetAudioEngineName()
	{
		return FriendsApplication.getInstance().getAudioEngineName();
	}

	@CalledFromNative
	public static void AppCenter_SendReport(String dataName, String dataValue)
	{
		// Despite the name, the pair reaches CrashManagerHolder.setKey through sendReport, on the
		// deferred path.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.sendReport(dataName, dataValue));
	}

	@CalledFromNative
	public static void LocalNotifications_SetBehavior(int behavior)
	{
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.setNotificationBehavior(behavior));
	}

	@CalledFromNative
	public static void LocalNotifications_RequestAccess()
	{
		BigFishNativeBridge.runOnMainThread(BigFishNativeBridge::requestNotificationAccess);
	}

	@CalledFromNative
	public static void LocalNotifications_DebugTriggerNotification(int seconds)
	{
		// The seconds value is passed to LocalNotificationManager.debugTrigger unchanged.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.triggerDebugNotification(seconds));
	}

	private static void sendReport(String name, String value)
	{
		CrashManagerHolder.setKey(name, value);
	}

	private static void requestNotificationAccess()
	{
		LocalNotificationManager.getInstance().requestAccess();
	}

	private static void setNotificationBehavior(int behavior)
	{
		LocalNotificationManager.getInstance().setBehavior(behavior);
	}

	private static void triggerDebugNotification(int seconds)
	{
		LocalNotificationManager.getInstance().debugTrigger(seconds);
	}

	/**
	 * No body; it exists so that queueEmptyFlagCallback has something to hand to
	 * Cocos2dxHelper.runOnGameThread.
	 */
	@SuppressWarnings("EmptyMethod")
	private static void emptyFlagCallback()
	{
	}

	/**
	 * No body; queueEmptyCallback hands it to Cocos2dxHelper.runOnGameThread.
	 */
	@SuppressWarnings("EmptyMethod")
	private static void emptyCallback()
	{
	}

	/**
	 * This wrapper and the native wrappers after it are invoked only from lambdas in the queue*
	 * methods and logOrQueueToConsole, so each native call runs from the runOnGameThread queue.
	 */
	private static void callGameAppFunction(String functionName)
	{
		nativeGameAppCallFunction(functionName);
	}

	private static void callGameAppFunctionWithString(String functionName, String argument)
	{
		nativeGameAppCallFunctionWithString(functionName, argument);
	}

	private static void logToConsole(boolean isOnlyConsole, String txt)
	{
		// The flag alone picks the native target: true calls nativeLogToConsoleOnly, false calls
		// nativeLogToConsole.
		if (isOnlyConsole)
		{
			nativeLogToConsoleOnly(txt);
		}
		else
		{
			nativeLogToConsole(txt);
		}
	}

	private static void notifyPurchaseCallback(String purchaseId, boolean success, String message, String token)
	{
		nativeIAPHandlerOnPurchaseCallback(purchaseId, success, message, token);
	}

	private static void notifyIapManagerInited()
	{
		nativeIAPHandlerOnInAppPurchaseManagerInited();
	}

	private static void confirmIapId(String iapId)
	{
		nativeIAPHandlerConfirmId(iapId);
	}

	private static void onPurchaseCompleted(String productId)
	{
		nativeOnPurchaseCompleted(productId);
	}

	private static void onPurchaseFailed(String productId)
	{
		nativeOnPurchaseFailed(productId);
	}

	private static void showWallpaperResult(byte[] wallpaperJpegFileBytes)
	{
		// Runs inside the Runnable built by SaveWallpaperJpg, after the permission step, so the
		// current activity is fetched at that later moment.
		Cocos2dxActivity activity = Cocos2dxActivity.getCurrent();
		// The save result alone picks which pair of strings is passed to activity.showAlert.
		if (WallpaperSaver.save(wallpaperJpegFileBytes, activity))
		{
			activity.showAlert(activity.getResources().getString(R.string.wallpaper_saved_title), activity.getResources().getString(R.string.wallpaper_saved_message));
		}
		else
		{
			activity.showAlert(activity.getResources().getString(R.string.wallpaper_failed_title), activity.getResources().getString(R.string.wallpaper_failed_message));
		}
	}

	private static void runWithStoragePermission(Runnable runnable)
	{
		Cocos2dxActivity activity = Cocos2dxActivity.getCurrent();

		// With permission already held the work runs at once; otherwise the activity's permission
		// asker prompts, and the work runs from the callback.
		if (PermissionChecker.hasStoragePermission(activity))
		{
			runnable.run();
		}
		else
		{
			// The lambda keeps the original runnable so the permission callback runs the same
			// save-and-alert work.
			activity.getPermissionAsker().askStoragePermission(isGranted -> BigFishNativeBridge.runOnPermissionResult(runnable, isGranted));
		}
	}

	private static void runOnPermissionResult(Runnable runnable, @SuppressWarnings("unused") boolean isGranted)
	{
		// The runnable runs for a grant and a denial alike; what follows is then decided by
		// whether WallpaperSaver.save succeeds.
		runnable.run();
	}

	private static void putPlatformValue(String key, String value)
	{
		platformService.putPlatformValue(key, value);
	}

	private static void restoreInterruptedPurchases(boolean flag)
	{
		if (flag)
		{
			// A true flag triggers restorePurchases on the IAP handler; a false flag does not
			// restore and only shows the already-purchased view.
			PurchaseManagerProvider.getInstance().getIapHandler().restorePurchases();
		}
		else
		{
			PurchaseManagerProvider.getInstance().getIapHandler().setAlreadyPurchasedVisible(true);
		}
	}

	private static void applyKeyboardFilters(int typeFlags, boolean isSameKeybordInFullscreen)
	{
		Cocos2dxActivity activity = Cocos2dxActivity.getCurrent();
		TextView editText = activity.getGameView().getCocos2dxEditText();
		// The edit text can be absent; then the call does nothing and the filters are not kept for
		// later.
		if (editText != null)
		{
			editText.setFilters(KeyboardFilters.createFilters(typeFlags, isSameKeybordInFullscreen));
		}
	}

	private static void setUseFriendsKeyboard(boolean isUse)
	{
		// Routes straight to the current activity's game-keyboard switch on the main-thread path.
		Cocos2dxActivity.getCurrent().setUseGameKeyboard(isUse);
	}

	private static void onInitPricesCompleted()
	{
		PurchaseManagerProvider.getInstance().getIapHandler().initPricesCompleted();
	}

	private static void purchaseNonConsumableIap(String productId)
	{
		PurchaseManagerProvider.getInstance().getIapHandler().purchaseNonConsumable(productId);
	}

	private static void purchaseConsumableIap(String productId)
	{
		PurchaseManagerProvider.getInstance().getIapHandler().purchaseConsumable(productId);
	}

	private static void unlockNow()
	{
		PurchaseManagerProvider.getInstance().getIapHandler().unlockNow();
	}

	private static void showAlreadyPurchased()
	{
		PurchaseManagerProvider.getInstance().getIapHandler().setAlreadyPurchasedVisible(true);
	}

	private static void setKeepScreenOn(boolean keepOn)
	{
		Cocos2dxActivity.getCurrent().setKeepScreenOn(keepOn);
	}

	private static void setCurrentSceneName(String name)
	{
		platformService.setSceneName(name);
	}

	private static void setLocale(int localeValue)
	{
		platformService.setLocale(localeValue);
	}

	private static void saveUserDefault(String key, String value)
	{
		platformService.saveUserDefault(key, value);
	}

	public static void setWaitUIVisible(boolean visible)
	{
		// Public so other code can toggle the overlay from any thread; the change itself is
		// applied in applyWaitUIVisible after runOnMainThread.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.applyWaitUIVisible(visible));
	}

	private static void applyWaitUIVisible(boolean visible)
	{
		Cocos2dxActivity.getCurrent().getBusyOverlay().setVisible(visible);
	}

	public static void setLongOperationVisible(boolean visible)
	{
		// Same deferral as setWaitUIVisible, but the apply step passes the activity and root
		// layout so the overlay can be placed in that layout.
		BigFishNativeBridge.runOnMainThread(() -> BigFishNativeBridge.applyLongOperationVisible(visible));
	}

	private static void applyLongOperationVisible(boolean visible)
	{
		Cocos2dxActivity activity = Cocos2dxActivity.getCurrent();
		activity.getBusyOverlay().setVisibleIn(activity, activity.getRootLayout(), visible);
	}

	private static void reportEvent(int id)
	{
		ReportEventType reportEventType = ReportEventType.fromId(id);
		// ReportEventType.fromId returns null for an unknown id; the event is logged as a warning
		// and dropped, for example for an id no enum entry maps to.
		if (reportEventType == null)
		{
			Logger.logWarning("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + id);
			return;
		}
		// GAME_HINT_REQUEST is dropped here without a warning, whereas reportEventWithId forwards
		// the same type with its parameter.
		if (reportEventType == ReportEventType.GAME_HINT_REQUEST)
		{
			return;
		}
		platformService.reportEvent(reportEventType);
	}

	private static void reportEventWithId(int id, String param)
	{
		ReportEventType reportEventType = ReportEventType.fromId(id);
		if (reportEventType == null)
		{
			Logger.logWarning("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + id);
			return;
		}
		platformService.reportEventWithId(reportEventType, param);
	}

	private static void reportCustomEvent(String name, String idParam)
	{
		platformService.reportCustomEvent(name, idParam, false);
	}

	private static void reportCustomEventWithParameters(String nameParam, String valueParam, String eventName)
	{
		// parseMap builds the parameter map from the two strings; the resulting map is logged
		// under the given event name with the third argument false.
		Map<String, String> map = StringUtils.parseMap(nameParam, valueParam);
		Analytics.getInstance().logEvent(eventName, map, false);
	}

	private static void reportEventEarnCurrency(int count, String type)
	{
		Analytics.getInstance().reportEarnCurrency(count, type);
	}

	private static void reportEventSpendCurrency(int count, String type)
	{
		Analytics.getInstance().reportSpendCurrency(count, type);
	}

	private static void applyEmailProps(boolean needToAuthenticate)
	{
		platformService.setEmailProps(needToAuthenticate);
	}

	private static void openEmail(String subject, String email, String body)
	{
		platformService.sendEmail(subject, email, body);
	}

	private static void openRateDialog()
	{
		platformService.showRateDialog();
	}

	private static void openRateNow()
	{
		platformService.rateNow();
	}

	private static void openGiveFeedback()
	{
		platformService.giveFeedback();
	}

	private static void openSupport()
	{
		platformService.openSupport();
	}

	private static void openMoreGames()
	{
		platformService.showMoreGames();
	}

	private static void openNewsletter()
	{
		platformService.openNewsletter();
	}

	private static void openTermsOfUse()
	{
		platformService.openTermsOfUse();
	}

	private static void openPrivacyPolicy()
	{
		platformService.openPrivacyPolicy();
	}

	private static void openGameStoreUrl(String url)
	{
		platformService.openGameStoreUrl(url);
	}

	private static void runOnMainThread(Runnable runnable)
	{
		// Every deferred entry point funnels through this one method, so which thread runs the
		// work and when is decided entirely by platformService.runOnMainThread.
		platformService.runOnMainThread(runnable);
	}

	private static void fetchDbWalletValue(boolean useCache)
	{
		AuthManager.getInstance().fetchWalletValue(useCache);
	}

	private static void updateDbWalletValue(int addCoins, int addCrystals, int addVip)
	{
		AuthManager.getInstance().updateWalletValue(addCoins, addCrystals, addVip);
	}

	private static void fetchGamesCatalog()
	{
		CatalogProvider.getInstance().refresh();
	}

	private static void setUserData(String data)
	{
		CatalogProvider.getInstance().load(data);
	}

	private static void loadF2PPrices()
	{
		PricesProvider.getInstance().reload();
	}

	private static void authenticateViaGoogle()
	{
		AuthManager.getInstance().authenticateViaGoogle();
	}

	private static void authenticateViaFacebook()
	{
		AuthManager.getInstance().authenticateViaFacebook();
	}

	private static void authenticateUser()
	{
		AuthManager.getInstance().authenticateUser();
	}

	private static void authenticateViaApple()
	{
		AuthManager.getInstance().authenticateViaApple();
	}

	private static void authenticateViaMail(String email, String password)
	{
		AuthManager.getInstance().authenticateViaMail(email, password);
	}

	private static void signOutUser()
	{
		AuthManager.getInstance().signOut();
	}

	/**
	 * Direct native queries answer synchronously on the caller's thread. Unlike the queue methods,
	 * they are not handed to Cocos2dxHelper.runOnGameThread.
	 */
	public static boolean hasGameManagerString(String key)
	{
		return nativeGameManagerHasString(key);
	}

	public static String getGameManagerString(String key)
	{
		return nativeGameManagerGetString(key);
	}

	/**
	 * The flag is ignored; only the empty callback is handed to Cocos2dxHelper.runOnGameThread.
	 */
	public static void queueEmptyFlagCallback(@SuppressWarnings("unused") boolean flag)
	{
		Cocos2dxHelper.runOnGameThread(BigFishNativeBridge::emptyFlagCallback);
	}

	public static void queueEmptyCallback()
	{
		Cocos2dxHelper.runOnGameThread(BigFishNativeBridge::emptyCallback);
	}

	public static void queueCallGameAppFunction(String functionName)
	{
		// The function name is captured by the lambda and passed to native code only when the game
		// thread queue runs it.
		Cocos2dxHelper.runOnGameThread(() -> BigFishNativeBridge.callGameAppFunction(functionName));
	}

	public static void queueCallGameAppFunctionWithString(String functionName, String argument)
	{
		Cocos2dxHelper.runOnGameThread(() -> BigFishNativeBridge.callGameAppFunctionWithString(functionName, argument));
	}

	public static void logOrQueueToConsole(String value, boolean isOnlyConsole)
	{
		// While Cocos2dxHelper.getActivity() is null the line is only buffered and its isOnlyConsole flag is
		// not kept. flushPendingCalls later resends every buffered line with isOnlyConsole false.
		if (Cocos2dxHelper.getActivity() == null)
		{
			// Lines are stored in arrival order; nothing bounds the list, so all lines logged
			// before the activity appears stay in memory until flushed.
			BigFishNativeBridge.pendingCalls.add(value);
		}
		else
		{
			// With an activity present the line goes to native code from the game thread queue
			// instead of on the caller's thread.
			Cocos2dxHelper.runOnGameThread(() -> BigFishNativeBridge.logToConsole(isOnlyConsole, value));
		}
	}

	/**
	 * Call only once Cocos2dxHelper.getActivity() is non-null. Each buffered line goes back through
	 * logOrQueueToConsole, which, while getActivity() is still null, appends to the very list being iterated
	 * here.
	 */
	public static void flushPendingCalls()
	{
		// An empty buffer returns early, so repeated flushes after the first are cheap.
		if (pendingCalls.isEmpty())
		{
			return;
		}

		for (String call : pendingCalls)
		{
			logOrQueueToConsole(call, false);
		}

		// The buffer is cleared only after every line has been passed on, so a line is replayed
		// once per flush.
		pendingCalls.clear();
	}

	public static void queuePurchaseCallback(String purchaseId, boolean success, String message, String token)
	{
		// All four values are captured at queue time and handed to native code later, in the order
		// the queue runs them.
		Cocos2dxHelper.runOnGameThread(() -> BigFishNativeBridge.notifyPurchaseCallback(purchaseId, success, message, token));
	}

	public static void queueIapManagerInited()
	{
		Cocos2dxHelper.runOnGameThread(BigFishNativeBridge::notifyIapManagerInited);
	}

	public static void queueConfirmIapId(String iapId)
	{
		Cocos2dxHelper.runOnGameThread(() -> BigFishNativeBridge.confirmIapId(iapId));
	}

	public static boolean isIapIdConsumable(String iapID)
	{
		// Asks native code directly and synchronously; no game-thread queueing is involved.
		return nativeIAPHandlerIsIdConsumable(iapID);
	}

	public static String[] getAllIapIds()
	{
		// The array comes straight from native code and is returned unchanged.
		return nativeIAPHandlerGetAllIds();
	}

	public static void queuePurchaseCompleted(String productId)
	{
		Cocos2dxHelper.runOnGameThread(() -> BigFishNativeBridge.onPurchaseCompleted(productId));
	}

	public static void queuePurchaseFailed(String productId)
	{
		Cocos2dxHelper.runOnGameThread(() -> BigFishNativeBridge.onPurchaseFailed(productId));
	}

	/**
	 * Both console natives are public, but inside this class they are reached only through
	 * logToConsole.
	 */
	public static native void nativeLogToConsoleOnly(String value);

	public static native void nativeLogToConsole(String value);

	public static native void nativeGameAppCallFunction(String functionName);

	public static native void nativeGameAppCallFunctionWithString(String functionName, String argument);

	/**
	 * Private native lookups reached only through hasGameManagerString and getGameManagerString.
	 */
	private static native boolean nativeGameManagerHasString(String key);

	private static native String nativeGameManagerGetString(String key);

	private static native void nativeIAPHandlerOnPurchaseCallback(String productId, boolean success, String message, String token);

	private static native void nativeIAPHandlerOnInAppPurchaseManagerInited();

	private static native void nativeIAPHandlerConfirmId(String iapId);

	private static native boolean nativeIAPHandlerIsIdConsumable(String iapID);

	private static native String[] nativeIAPHandlerGetAllIds();

	private static native void nativeOnPurchaseCompleted(String productId);

	private static native void nativeOnPurchaseFailed(String productId);

	public static PlatformService getPlatformService()
	{
		// Exposes the shared instance created at class initialization; callers receive the same
		// object every time.
		return platformService;
	}
}
