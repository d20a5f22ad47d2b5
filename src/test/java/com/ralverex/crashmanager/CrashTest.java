/*
 * Checks the crash-report path. Values and a Lua exception recorded during one run, together with
 * a dump file left in crash_dumps, must become a text report at the next GameDevice.start().
 * dataFile writes UTF-8 text under the app's data dir, creating parent folders, and read returns a
 * file's text. The profile lookup and the log-tail builder are checked directly through
 * CrashManagerBase's static methods.
 */
package com.ralverex.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfish.GameTest;

import engine.GameDevice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import logging.Logger;

public class CrashTest extends GameTest
{
	private File dataFile(String path, String text) throws IOException
	{
		File file = new File(activity.getDataDir(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void dumpOfTheLastRunBecomesAReport() throws IOException
	{
		// The report value and the Lua exception are recorded before the restart, and the report
		// written at start must contain both, so they have to outlast the relaunch.
		BigFishNativeBridge.AppCenter_SendReport("level", "forest-3");
		BigFishNativeBridge.SaveJavaDummyException();
		idle();
		File dump = dataFile("crash_dumps/run1.dmp", "MDMP");
		dataFile("Saves/Players.xml", "<Players><CurrentProfile Key=\"anna\"/></Players>");
		dataFile("Saves/anna_profile.xml", "<Profile/>");

		// start() forgets the process and relaunches, as after a crash: the old dump must turn
		// into crash_reports/run1.dmp.txt and then be deleted.
		GameDevice.start();

		String report = read(new File(activity.getDataDir(), "crash_reports/run1.dmp.txt"));
		assertTrue(report.contains("level = forest-3"));
		assertTrue(report.contains("Profile: anna_profile.xml"));
		assertTrue(report.contains("LUA CRASH"));
		assertFalse(dump.exists());
		assertConsole("Crash report sent");
	}

	@Test
	public void profileFileNeedsPlayersXmlAndAnExistingCurrentProfile() throws IOException
	{
		// A profile file needs all of these: a Players.xml, a CurrentProfile element in it, a Key
		// attribute on that element, and an existing Saves/<key>_profile.xml. Each step below adds
		// one of them, and the result stays null until the last; for Key "bob" the result is
		// Saves/bob_profile.xml.
		assertNull(CrashManagerBase.getProfileFile());
		dataFile("Saves/Players.xml", "<Players><Profile Key=\"anna\"/></Players>");
		assertNull(CrashManagerBase.getProfileFile());
		dataFile("Saves/Players.xml", "<Players><CurrentProfile/></Players>");
		assertNull(CrashManagerBase.getProfileFile());
		dataFile("Saves/Players.xml", "<Players><CurrentProfile Key=\"bob\"/></Players>");
		assertNull(CrashManagerBase.getProfileFile());
		File profile = dataFile("Saves/bob_profile.xml", "<Profile/>");
		assertEquals(profile, CrashManagerBase.getProfileFile());
	}

	@Test
	public void logReportKeepsTheTailOfEachLog() throws IOException
	{
		// LogJava.txt is deleted because earlier logging may have created it; with both logs
		// missing, the report is two "No file" lines joined by the LogJava.txt header, with \r\n
		// between the parts.
		new File(activity.getDataDir(), "LogJava.txt").delete();
		assertEquals("No file: Log.txt\r\n\r\n-----LogJava.txt\r\n-------\r\nNo file: LogJava.txt",
				CrashManagerBase.buildLogReport(5, 5).toString());
		dataFile("Log.txt", "01234\n56789\n");
		Logger.getLogger("Game").info("last words");
		// Log.txt holds the 12 characters "01234\n56789\n", and a tail of 4 keeps only "789\n".
		// With -1, the LogJava.txt part must still end with the line that was just logged.
		String report = CrashManagerBase.buildLogReport(4, -1).toString();
		assertTrue(report.startsWith("789\n\r\n"));
		assertTrue(report.endsWith("Game: last words\n"));
		// The file must already hold the logged line before idle(), while the console copy is
		// checked only after idle(), so it is expected to arrive through the main looper.
		idle();
		assertConsole("Game: last words");
	}
}
