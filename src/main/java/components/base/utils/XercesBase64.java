package components.base.utils;

/**
 * The name the ERS extension uses for Base64.
 */
public class XercesBase64
{
	public static String encode(byte[] data)
	{
		return Base64.encode(data);
	}
}
