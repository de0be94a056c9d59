package components.base.utils;

public class StringUtils
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/**
	 * Puts pad in front of value until it is length characters long, e.g. ("42", "0", 5) gives
	 * "00042"; a longer value is returned as it is.
	 */
	public static String padLeft(String value, String pad, int length)
	{
		StringBuilder result = new StringBuilder(value);
		// The whole pad is inserted, so a longer pad can overshoot: ("7", "ab", 4) gives "abab7".
		while (result.length() < length)
			result.insert(0, pad);
		return result.toString();
	}
}
