package components.base.log;

import java.util.logging.Logger;

/**
 * The back end's loggers; the extensions write to getLogExtension().
 */
public class LogManager
{
	/**
	 * One shared instance; the "extensions" logger is fetched once with it.
	 */
	public static final LogManager logger = new LogManager();

	private final Logger logExtension = Logger.getLogger("extensions");

	public Logger getLogExtension()
	{
		return logExtension;
	}
}
