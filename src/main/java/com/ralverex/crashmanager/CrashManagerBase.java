/*
 * Builds crash-report material for a crash manager that registers itself as a listener. Static
 * helpers read the tails of two log files from the app's data directory and join them into one
 * report. They also find the current player's profile save by reading a profile key out of
 * Saves/Players.xml. Subclasses supply how messages and key/value pairs are recorded.
 */
package com.ralverex.crashmanager;

import com.ralverex.FriendsApplication;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import listeners.Listener;
import listeners.ListenerRegistry;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import utils.StringUtils;

public abstract class CrashManagerBase implements Listener
{
	/**
	 * Returns at most the last maxLength characters of the named file in the data directory, and a
	 * negative maxLength keeps the whole file. A missing file or a null read yields a short
	 * placeholder text instead, so the caller always gets a builder it can append to.
	 */
	private static StringBuilder readLogTail(String logName, int maxLength) {
		String basePath = FriendsApplication.getInstance().getDataDir().getPath();
		File logFile = new File(basePath, logName);
		if (!logFile.exists()) {
			return new StringBuilder("No file: " + logName);
		}
		StringBuilder text = StringUtils.readFile(logFile, true);
		if (text == null) {
			return new StringBuilder("result == null");
		}
		if (maxLength >= 0 && text.length() > maxLength) {
			// Example: a 10-character file with maxLength 4 gives start 6, which keeps characters
			// 6 to 9.
			int start = text.length() - maxLength;
			text = new StringBuilder(text.substring(start));
		}
		return text;
	}

	protected static StringBuilder buildLogReport(int environmentMaxLength, int logJavaMaxLength) {

		// The report is the Log.txt tail, then a separator header, then the LogJava.txt tail, and
		// each file has its own length limit.
		return readLogTail("Log.txt", environmentMaxLength)
			.append("\r\n\r\n-----LogJava.txt\r\n-------\r\n")
			.append(readLogTail("LogJava.txt", logJavaMaxLength));

	}

	/** Returns the save file of the current profile listed in Players.xml, or null. */
	public static File getProfileFile() {
		String path = FriendsApplication.getInstance().getDataDir().getPath();
		path += "/Saves/";
		File playersXml = new File(path, "Players.xml");
		if (!playersXml.exists()) {
			return null;
		}
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				// External entities are turned off where the parser supports it; a parser without
				// these features keeps its own defaults for them.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// the parser does not support these features
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(playersXml);
			doc.getDocumentElement().normalize();

			NodeList currentProfiles = doc.getElementsByTagName("CurrentProfile");
			if (currentProfiles == null || currentProfiles.getLength() == 0) {
				return null;
			}
			// Only the first CurrentProfile element counts. Its Key attribute plus "_profile.xml"
			// names the save file in the same Saves folder, so key p1 gives p1_profile.xml.
			NamedNodeMap currentProfile = currentProfiles.item(0).getAttributes();
			Node currentProfileNode = currentProfile.getNamedItem("Key");
			String currentProfileKey = currentProfileNode.getTextContent();

			File profileFile = new File(path, currentProfileKey + "_profile.xml");
			if (profileFile.exists()) {
				return profileFile;
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	protected CrashManagerBase() {
	}

	@Override
	public void register() {
		ListenerRegistry.add(this);
	}

	protected abstract void logMessage(String msg);

	protected abstract void setKey(String name, String value);
	protected native void setUpBreakpad(String path);
}
