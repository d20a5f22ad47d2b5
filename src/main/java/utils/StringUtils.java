/*
 * Small string helpers for emptiness and price checks, price spacing, file reading and string
 * maps. parseMap and MapBuilder use LinkedHashMap, so their toString output follows insertion
 * order; mapOf uses a HashMap and has no set order.
 */
package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringUtils
{
	public static boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}

	/** Pairs the comma-separated names with the comma-separated values by position. */
	public static Map<String, String> parseMap(String names, String values)
	{
		Map<String, String> map = new LinkedHashMap<>();
		if (isEmpty(names) || values == null)
		{
			return map;
		}
		// Names use the default split, which drops trailing empty names. Values use limit -1,
		// which keeps a trailing empty value: "1,two," gives three values, so c maps to "".
		String[] keys = names.split(",");
		String[] items = values.split(",", -1);
		// Stops at the shorter array, so extra names or values are ignored: names "a" with values
		// "1,2" gives {a=1}.
		for (int i = 0; i < keys.length && i < items.length; i++)
		{
			map.put(keys[i].trim(), items[i].trim());
		}
		return map;
	}

	/** The file's text, or null when it cannot be read. */
	public static StringBuilder readFile(File file, boolean keepLineBreaks)
	{
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			String line;
			// readLine strips line terminators, so without keepLineBreaks all the lines run
			// together.
			while ((line = reader.readLine()) != null)
			{
				text.append(line);
				if (keepLineBreaks)
				{
					text.append('\n');
				}
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return text;
	}

	public static Map<String, String> mapOf(String key, String value)
	{
		Map<String, String> map = new HashMap<>();
		map.put(key, value);
		return map;
	}

	public static MapBuilder mapBuilder()
	{
		return new MapBuilder();
	}

	/** A price text is valid when it holds at least one digit. */
	public static boolean isValidPrice(String text)
	{
		// matches must cover the whole text, so the .* on each side allows the digit to appear
		// anywhere: "?" fails and "$1.99" passes.
		return !isEmpty(text) && text.matches(".*\\d.*");
	}

	public static String normalizePrice(String text)
	{
		// Trims both ends and collapses runs of spaces into one space; tabs are left alone.
		return text.trim().replaceAll(" +", " ");
	}

	public static class MapBuilder
	{
		private final Map<String, String> map = new LinkedHashMap<>();

		public MapBuilder put(String key, String value)
		{
			map.put(key, value);
			return this;
		}

		public Map<String, String> build()
		{
			return map;
		}
	}
}
