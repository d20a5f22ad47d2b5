/*
 * Sends every message, whether it comes from a tagged instance or from the static helpers, through
 * one write. That write passes it to the system log, appends it to a file and sends it to the game
 * console. getLogger creates a new logger on each call; loggers hold only their tag.
 */
package logging;

import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes each line to android.util.Log, to LogJava.txt in the app's data dir (crash reports read
 * it) and to the game console.
 */
public class Logger
{
	private final String tag;

	private Logger(String tag)
	{
		this.tag = tag;
	}

	public static Logger getLogger(String tag)
	{
		return new Logger(tag);
	}

	public static void log(String tag, String msg)
	{
		write(Log.INFO, tag, msg);
	}

	public static void logWarning(String tag, String msg)
	{
		write(Log.WARN, tag, msg);
	}

	public void info(String msg)
	{
		write(Log.INFO, tag, msg);
	}

	public void warn(String msg)
	{
		write(Log.WARN, tag, msg);
	}

	public void error(String msg)
	{
		write(Log.ERROR, tag, msg);
	}

	public void error(String msg, Throwable throwable)
	{
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		write(Log.ERROR, tag, msg + "\n" + trace);
	}

	/**
	 * Synchronized so that lines from different threads don't interleave in the file.
	 */
	private static synchronized void write(int priority, String tag, String msg)
	{
		Log.println(priority, tag, msg);
		String line = tag + ": " + msg;
		FriendsApplication application = FriendsApplication.getInstance();
		// Before the application's onCreate there is no data dir to use, so early lines skip the
		// file.
		if (application != null)
		{
			// The true argument opens the file for appending, so it grows across runs.
			try (FileWriter writer = new FileWriter(new File(application.getDataDir(), "LogJava.txt"), true))
			{
				writer.write(line + "\n");
			}
			catch (IOException e)
			{
				Log.e("Logger", "LogJava.txt not written", e);
			}
		}
		BigFishNativeBridge.logOrQueueToConsole(line, false);
	}
}
