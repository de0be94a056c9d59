/*
 * Runs ERSHandler against the HTTPS server that CloudStandIn starts, using the dealer account of
 * its sample data. The tests cover a status-page link for a customer's device, a 403 raised as
 * ERSDeviceNotFound, a 401 for a wrong secret, and the exchange printed when ERSApi.dumpRequests
 * is on. They also cover ERSJson round-tripping non-ASCII text and device links held in the
 * config. The handler made in start is shared by the tests that do not need their own config.
 */
package extensions.epson.ers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import extensions.CloudStandIn;
import extensions.epson.ers.objects.DeviceStatusPageURL;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ERSHandlerTest {
	private static ERSHandler handler;

	private static ERSConfig config(String secret) {
		ERSConfig config = new ERSConfig();
		config.setErsId("ers-dealer");
		config.setErsSecret(secret);
		return config;
	}

	@BeforeAll
	static void start() throws Exception {
		// start returns at once if the server already runs, so every test class can call it.
		CloudStandIn.start();
		handler = ERSHandler.getInstance(config("ers-secret"));
	}

	@Test
	void statusPageUrlOfACustomersDevice() throws Exception {
		String link = handler.GetDeviceStatusPageURL("C-100", "X4ES012345");
		assertTrue(link.startsWith("https://api.remote-services.epson.com/page/status/C-100/X4ES012345?session="), link);
	}

	@Test
	void aDeviceTheCustomerDoesNotHaveIsNotFound() {
		ERSDeviceNotFound e = assertThrows(ERSDeviceNotFound.class, () -> handler.GetDeviceStatusPageURL("C-200", "X4ES012345"));
		// The status code leads the message, followed by a dash.
		assertTrue(e.getMessage().startsWith("403 - "));
	}

	@Test
	void aWrongSecretIsRefusedWith401() throws Exception {
		AtomicReference<Exception> failure = new AtomicReference<>();
		// a new thread, since a thread's connection keeps the config it was made with
		Thread thread = new Thread(() -> {
			try {
				ERSHandler.getInstance(config("wrong")).GetDeviceStatusPageURL("C-100", "X4ES012345");
			} catch (Exception e) {
				failure.set(e);
			}
		});
		thread.start();
		thread.join();
		// getInstance is handed the correct config again after the failing one, so the last config
		// given to it is the working one.
		ERSHandler.getInstance(config("ers-secret"));
		assertEquals(ERSException.class, failure.get().getClass());
		// The message is the status, a dash and the text.
		assertEquals("401 - Not Authenticated: Authentication within OAuth failed.", failure.get().getMessage());
	}

	@Test
	void dumpingPrintsTheExchangeAndStillReturnsTheLink() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		String link;
		try {
			// System.out is replaced to capture the dump, and the finally block restores it and
			// switches dumping off even when the call throws.
			System.setOut(new PrintStream(printed, true));
			ERSApi.dumpRequests = true;
			link = handler.GetDeviceStatusPageURL("C-200", "X4ES099999");
		} finally {
			ERSApi.dumpRequests = false;
			System.setOut(out);
		}
		assertTrue(link.contains("/page/status/C-200/X4ES099999"), link);
		String dump = printed.toString();
		// The captured text must hold the request headers, the response status line and the
		// response body containing the returned link.
		assertTrue(dump.contains("Dumping Request Headers...") && dump.contains("Authorization_dump"), dump);
		assertTrue(dump.contains("Dumping Response Headers...") && dump.contains("[HTTP/1.1 200 OK]"), dump);
		assertTrue(dump.contains("Dumping Response Body...") && dump.contains("{\"link\":\"" + link + "\"}"), dump);
	}

	@Test
	void theJsonHelpersKeepNonAsciiText() throws Exception {
		DeviceStatusPageURL page = new DeviceStatusPageURL();
		page.link = "https://link/Gerät";
		// The ä makes this fail if either helper loses non-ASCII characters.
		assertEquals(page.link, ERSJson.fromJSON(ERSJson.toJSON(page), DeviceStatusPageURL.class).link);
	}

	@Test
	void deviceLinkUrlComesFromTheConfigsLinks() throws Exception {
		ERSConfig config = config("ers-secret");
		config.addERSDeviceLink("agent", "device", "https://link/device");
		ERSHandler linked = ERSHandler.getInstance(config);
		assertEquals("https://link/device", linked.GetDeviceLinkURL("agent", "device"));
		config.removeERSDeviceLinks("agent");
		// Once the agent's links are removed, an empty string comes back, not null.
		assertEquals("", linked.GetDeviceLinkURL("agent", "device"));
	}
}
