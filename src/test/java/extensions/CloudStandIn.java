package extensions;

import java.nio.file.Path;

import standin.StandIn;

/**
 * Starts the cloud-services stand-in once for all tests, on a free port, and points this JVM's
 * HTTPS connections at it (the trust store is set by the build).
 */
public final class CloudStandIn
{
	private static StandIn standIn;

	public static synchronized void start() throws Exception
	{
		if (standIn == null) {
			// Port 0 lets the system pick a free port, which is read back through port().
			standIn = new StandIn(0, Path.of("stubs/data.json"));
			// Only HTTPS goes through this proxy, and only connections opened after this point are
			// affected.
			System.setProperty("https.proxyHost", "localhost");
			System.setProperty("https.proxyPort", String.valueOf(standIn.port()));
		}
	}
}
