/*
 * Blank-string test that accepts null, and splitting of text on runs of line breaks.
 */
package app.util;

public class StringUtils {
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() <= 0;
	}

	public static String[] splitLines(String value) {
		return value.split("[\\r\\n]+");
	}
}
