package components.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

public class FileUtils
{
	public static void rewrite(InputStream in, Writer out) throws IOException
	{
		rewrite(in, out, null);
	}

	/**
	 * Copies the text of the stream into the writer; a null charset reads it as UTF-8.
	 */
	public static void rewrite(InputStream in, Writer out, String charset) throws IOException
	{
		// An unknown charset name throws UnsupportedEncodingException. Neither stream is closed
		// here; the caller owns both.
		Reader reader = new InputStreamReader(in, charset == null ? "UTF-8" : charset);
		char[] buffer = new char[8192];
		int read;
		while ((read = reader.read(buffer)) != -1)
			out.write(buffer, 0, read);
		out.flush();
	}
}
