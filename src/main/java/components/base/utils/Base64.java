package components.base.utils;

public class Base64
{
	/**
	 * Standard Base64 text of the bytes, as a Basic authorization header needs it.
	 */
	public static String encode(byte[] data)
	{
		// Standard alphabet with padding and no line breaks, e.g. "a:b" gives "YTpi".
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
