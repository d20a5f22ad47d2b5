/*
 * Builds an input filter that keeps only the characters whose class, as flagOf decides it, is set
 * in the type bit mask.
 */
package input;

import android.text.InputFilter;

public class KeyboardFilters
{
	private static final int LETTERS = 1;
	private static final int DIGITS = 2;
	private static final int SPACE = 4;
	private static final int OTHER = 8;

	/** One filter that drops the characters the type flags don't allow; 0 allows all. */
	public static InputFilter[] createFilters(int typeFlags, boolean isSameKeybordInFullscreen)
	{
		if (typeFlags == 0)
		{
			return new InputFilter[0];
		}
		InputFilter filter = (source, start, end, dest, dstart, dend) -> {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++)
			{
				char c = source.charAt(i);
				if ((typeFlags & flagOf(c)) != 0)
				{
					kept.append(c);
				}
			}
			// Returning null keeps the typed text as it is. With flags 3 (letters and digits), "a
			// b1" becomes "ab1", and because only 3 of 4 characters were kept, the shorter text
			// replaces the input.
			return kept.length() == end - start ? null : kept;
		};
		return new InputFilter[]{filter};
	}

	private static int flagOf(char c)
	{
		if (Character.isLetter(c))
		{
			return LETTERS;
		}
		if (Character.isDigit(c))
		{
			return DIGITS;
		}
		return c == ' ' ? SPACE : OTHER;
	}
}
