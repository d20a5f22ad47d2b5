/*
 * Answers the engine's requests for stored settings, device state, locale, analytics, mail, links
 * and copies of user files. Each instance holds the scene name, the mail flag and an in-memory
 * value map. Everything else goes to the application, the current activity or shared preferences
 * on each call. Links and mail go through one start method, which logs instead of failing when no
 * app can open them.
 */
package platform;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.permission.PermissionChecker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import analytics.Analytics;

import utils.AppUtils;
import utils.StringUtils;

import logging.Logger;

/**
 * The device and app services the engine asks for. It is created before the app exists, so it
 * looks up the app and the activity on each call.
 */
public class PlatformService
{
	private static final String TAG = "PlatformService";
	/** The engine's language numbers, in cocos2d-x's LanguageType order. */
	private static final String[] LANGUAGES = {"en", "zh", "fr", "it", "de", "es", "nl", "ru", "ko", "ja",
			"hu", "pt", "ar", "nb", "pl", "tr", "uk", "ro", "bg"};

	/**
	 * Kept only in memory, so the values are lost when the process ends, and a missing key reads
	 * as "".
	 */
	private final Map<String, String> platformValues = new HashMap<>();
	private String sceneName = "";
	/**
	 * Set by setEmailProps; when true, sendEmail appends the device id to the body.
	 */
	private boolean emailWithDeviceId;

	private static FriendsApplication app()
	{
		return FriendsApplication.getInstance();
	}

	private static SharedPreferences userDefaults()
	{
		// Values stored here survive restarts; a missing key also reads as "", so an empty value
		// and no value look the same.
		return app().getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
	}

	public String getUserDefault(String key)
	{
		return userDefaults().getString(key, "");
	}

	public void saveUserDefault(String key, String value)
	{
		userDefaults().edit().putString(key, value).apply();
	}

	public String getPlatformValue(String key)
	{
		String value = platformValues.get(key);
		return value == null ? "" : value;
	}

	public void putPlatformValue(String key, String value)
	{
		platformValues.put(key, value);
	}

	public boolean isInternetConnectionPresent()
	{
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network the device counts as offline.
		return network != null && network.isConnected();
	}

	public String getExternalFolderPath()
	{
		return app().getExternalFilesDir(null).getPath();
	}

	public boolean isNewsletterHidden()
	{
		return app().getResources().getBoolean(R.bool.is_newsletter_hidden);
	}

	public boolean canShowMainMenuRateButton()
	{
		return app().getResources().getBoolean(R.bool.can_show_rate_button);
	}

	public String getGameAlias()
	{
		return app().getString(R.string.game_alias);
	}

	public void setSceneName(String name)
	{
		sceneName = name;
	}

	public String getCurrentSceneName()
	{
		return sceneName;
	}

	/** The engine's language number becomes the app's locale. */
	public void setLocale(int localeValue)
	{
		// Out-of-range numbers are logged and ignored, for example 19 or -1; 2 selects "fr".
		if (localeValue < 0 || localeValue >= LANGUAGES.length)
		{
			Logger.logWarning(TAG, "Unknown locale value " + localeValue);
			return;
		}
		Locale locale = new Locale(LANGUAGES[localeValue]);
		// This also changes the process-wide default locale that formatting uses.
		Locale.setDefault(locale);
		Resources resources = app().getResources();
		// A copy of the configuration is changed and then applied to the application's resources.
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public void reportEvent(ReportEventType type)
	{
		// The event takes the enum constant's name and carries no parameters.
		Analytics.getInstance().logEvent(type.name(), new HashMap<>(), false);
	}

	public void reportEventWithId(ReportEventType type, String param)
	{
		Analytics.getInstance().logEvent(type.name(), StringUtils.mapOf("id", param), false);
	}

	public void reportCustomEvent(String name, String idParam, boolean flag)
	{
		// The flag is passed to logEvent unchanged.
		Analytics.getInstance().logEvent(name, StringUtils.mapOf("id", idParam), flag);
	}

	public void setEmailProps(boolean needToAuthenticate)
	{
		emailWithDeviceId = needToAuthenticate;
	}

	private static Intent mailIntent(String uri)
	{
		return new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
	}

	public boolean canSendEmail()
	{
		// True when some installed app handles mailto intents.
		return mailIntent("mailto:").resolveActivity(app().getPackageManager()) != null;
	}

	/** The body arrives URL-encoded; with the email props set, it also names the device id. */
	public void sendEmail(String subject, String to, String encodedBody)
	{
		String body = encodedBody;
		if (emailWithDeviceId)
		{
			// Only the added suffix is encoded here, because the body arrives already encoded; the
			// device id comes from AppUtils.
			body += Uri.encode("\n\nDevice ID: " + AppUtils.getId(app()));
		}
		// The subject is encoded, and the recipient is inserted as given.
		start(mailIntent("mailto:" + to + "?subject=" + Uri.encode(subject) + "&body=" + body));
	}

	public void showRateDialog()
	{
		new AlertDialog.Builder(Cocos2dxActivity.getCurrent())
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, (dialog, which) -> rateNow())
				.setNegativeButton(R.string.rate_later, null)
				.show();
	}

	public void rateNow()
	{
		String packageName = app().getPackageName();
		// The build flag picks between the two store URI schemes, each carrying this app's package
		// name.
		open(app().isVersionAmazon() ? "amzn://apps/android?p=" + packageName : "market://details?id=" + packageName);
	}

	public void giveFeedback()
	{
		open(app().getString(R.string.url_feedback));
	}

	public void openSupport()
	{
		open(app().getString(R.string.url_support));
	}

	public void showMoreGames()
	{
		open(app().getString(R.string.url_more_games));
	}

	public void openNewsletter()
	{
		open(app().getString(R.string.url_newsletter));
	}

	public void openTermsOfUse()
	{
		open(app().getString(R.string.url_terms_of_use));
	}

	public void openPrivacyPolicy()
	{
		open(app().getString(R.string.url_privacy_policy));
	}

	public void openGameStoreUrl(String url)
	{
		open(url);
	}

	private static void open(String url)
	{
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static void start(Intent intent)
	{
		// Every link and mail intent starts from the current game activity; when no app handles
		// it, the failure is only logged.
		try
		{
			Cocos2dxActivity.getCurrent().startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Logger.logWarning(TAG, "No app handles " + intent.getData());
		}
	}

	/**
	 * Copies the saves folder and/or the shared preferences into the external folder. Returns that
	 * folder, or "" when nothing was copied.
	 */
	public String copyUserFiles(boolean copyDocuments, boolean copyPreferences, boolean move)
	{
		File target = new File(getExternalFolderPath());
		File dataDir = app().getDataDir();
		// copied ends true if either copy succeeded, so "" means that neither folder was copied;
		// each folder keeps its name under the external folder.
		boolean copied = false;
		if (copyDocuments)
		{
			copied = copyFolder(new File(dataDir, "Saves"), new File(target, "Saves"), move);
		}
		if (copyPreferences)
		{
			// The |= keeps a success from the saves copy even if the preferences copy fails.
			copied |= copyFolder(new File(dataDir, "shared_prefs"), new File(target, "shared_prefs"), move);
		}
		return copied ? target.getPath() : "";
	}

	private static boolean copyFolder(File from, File to, boolean move)
	{
		if (!from.isDirectory())
		{
			return false;
		}
		try
		{
			// A failure partway through leaves the files copied so far in the target and keeps the
			// source.
			copyTree(from, to);
		}
		catch (IOException e)
		{
			Logger.logWarning(TAG, "Copy of " + from + " failed: " + e);
			return false;
		}
		// The source is deleted only after its whole tree has been copied.
		if (move)
		{
			deleteTree(from);
		}
		return true;
	}

	private static void copyTree(File from, File to) throws IOException
	{
		if (from.isDirectory())
		{
			to.mkdirs();
			// Copies depth-first; files already in the target are overwritten.
			for (File child : from.listFiles())
			{
				copyTree(child, new File(to, child.getName()));
			}
		}
		else
		{
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void deleteTree(File file)
	{
		// Children are deleted first because File.delete removes only empty directories; a plain
		// file has no children and is deleted directly.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteTree(child);
			}
		}
		file.delete();
	}

	public String requestExternalWritePermission()
	{
		// Returns at once: "GRANTED" when the permission is already held, otherwise "REQUESTED",
		// with the later answer only logged.
		if (PermissionChecker.hasStoragePermission(app()))
		{
			return "GRANTED";
		}
		// The request is posted to the main thread, and its result comes back through the
		// activity's permission callback to the asker.
		runOnMainThread(() -> Cocos2dxActivity.getCurrent().getPermissionAsker().askStoragePermission(
				granted -> Logger.log(TAG, "External write permission granted: " + granted)));
		return "REQUESTED";
	}

	public void runOnMainThread(Runnable runnable)
	{
		// Posting defers the runnable even when the caller is already on the main thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
