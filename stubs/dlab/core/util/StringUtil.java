package dlab.core.util;

/**
 * Stand-in for the framework's string helpers.
 */
public class StringUtil {

	/** The value as text; null gives "". */
	public static String getString(Object value) {
		return value == null ? "" : value.toString();
	}

	/** The value as text; null or "" gives the default. */
	public static String getString(Object value, String defaultValue) {
		String str = getString(value);
		return str.isEmpty() ? defaultValue : str;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/** True for null, "" and blank text. */
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static int getInt(String value) {
		return Integer.parseInt(value.trim());
	}
}
