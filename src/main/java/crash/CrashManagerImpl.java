/*
 * Sets up the folder for crash dumps and, on each start, turns the first dump left by an earlier
 * run into a text report. The report holds the saved keys, the profile name and a log excerpt. The
 * dump is deleted and the callback runs only when the report file was written, so a failed write
 * leaves the dump for the next start.
 */
package crash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.crashmanager.CrashManagerBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import logging.Logger;

/**
 * Hands the engine's crash handler its dump folder, and turns a dump left by an earlier run into a
 * report in the reports folder, which stands for the upload.
 */
public class CrashManagerImpl extends CrashManagerBase
{
	private final Logger logger = Logger.getLogger("CrashManager");
	private final SharedPreferences keys;

	public CrashManagerImpl(Activity activity, boolean firebaseSupported, Runnable onCrashReportSent)
	{
		keys = activity.getSharedPreferences("CrashKeys", Context.MODE_PRIVATE);
		File dumps = new File(activity.getDataDir(), "crash_dumps");
		// The folder must exist before the crash handler is given its path.
		dumps.mkdirs();
		setUpBreakpad(dumps.getPath());
		File[] found = dumps.listFiles((dir, name) -> name.endsWith(".dmp"));
		// Only the first dump is handled per start, and any others wait for later starts.
		// listFiles gives null when the folder can't be read, which skips the report.
		if (found != null && found.length > 0 && writeReport(new File(activity.getDataDir(), "crash_reports"), found[0], firebaseSupported))
		{
			found[0].delete();
			onCrashReportSent.run();
		}
	}

	private boolean writeReport(File folder, File dump, boolean firebaseSupported)
	{
		// The report begins with the dump name and the Firebase flag, followed by one "key =
		// value" line per saved key.
		StringBuilder report = new StringBuilder("Dump: " + dump.getName() + "\r\nFirebase: " + firebaseSupported + "\r\n");
		for (Map.Entry<String, ?> key : keys.getAll().entrySet())
		{
			report.append(key.getKey()).append(" = ").append(key.getValue()).append("\r\n");
		}
		File profile = getProfileFile();
		report.append("Profile: ").append(profile != null ? profile.getName() : "none").append("\r\n\r\n");
		report.append(buildLogReport(20000, 20000));
		folder.mkdirs();
		// The report is named after the dump, so x.dmp becomes x.dmp.txt, and an existing file of
		// that name is overwritten.
		try (FileWriter writer = new FileWriter(new File(folder, dump.getName() + ".txt")))
		{
			writer.write(report.toString());
			return true;
		}
		catch (IOException e)
		{
			logger.error("Crash report not written", e);
			return false;
		}
	}

	@Override
	protected void logMessage(String msg)
	{
		logger.info(msg);
	}

	/** Keys are kept across runs: they describe the run that a later report is about. */
	@Override
	protected void setKey(String name, String value)
	{
		keys.edit().putString(name, value).apply();
	}
}
