package extensions.kyocera.kfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import extensions.CloudStandIn;
import extensions.kyocera.kfs.objects.DeviceResponse;
import extensions.kyocera.kfs.objects.KFSDevice;
import extensions.kyocera.kfs.objects.LoginResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The KFS jobs through the handler against the stand-in and its sample data.
 */
class KFSHandlerTest {
	private static final KFSConfig config = new KFSConfig();
	private static KFSHandler handler;

	@BeforeAll
	static void start() throws Exception {
		CloudStandIn.start();
		config.setKfsApiId("kfs-api");
		config.setKfsApiPasswd("kfs-api-secret");
		config.setKfsUserId("fleet@dealer.example");
		config.setKfsPasswd("fleet-pass");
		config.setKfsFrom("backend");
		// The handler is taken only after the credentials are set, since it is built on this
		// config.
		handler = KFSHandler.getInstance(config);
	}

	@Test
	void loginKeepsTheSessionCookies() throws Exception {
		LoginResponse login = handler.doApiLogin();
		assertEquals("U-4711", login.userId);
		// The login keeps all three cookies, joined with ", ".
		assertEquals(3, login.cookies.split(", ").length, login.cookies);
		assertTrue(login.cookies.contains("KFSSession="), login.cookies);

		@SuppressWarnings("deprecation")
		LoginResponse old = new KFSConnection(config).doApiLogin();
		assertTrue(old.cookies.startsWith("KFSSession="), old.cookies);
		assertEquals(3, handler.getGroupList(old).groups.size());

		try {
			// Non-ASCII user id and password have to log in as a different user, which checks how
			// the credentials are encoded.
			config.setKfsUserId("jürgen@dealer.example");
			config.setKfsPasswd("fleet-päss");
			assertEquals("U-4712", handler.doApiLogin().userId);
		} finally {
			config.setKfsUserId("fleet@dealer.example");
			config.setKfsPasswd("fleet-pass");
		}
	}

	@Test
	void groupListRendersItsTree() throws Exception {
		String tree = handler.getGroupList(handler.doApiLogin()).renderTree();
		// Top groups start with "* " and child groups with " -> ", each with its managed device
		// count.
		assertEquals("\n* G-1 - Dealer with: 3 managed devices\n"
				+ " -> G-2 - Customer North with: 2 managed devices\n"
				+ " -> G-3 - Customer South with: 1 managed devices\n", tree);
	}

	@Test
	void devicesOfAGroupAndOneDeviceAreFound() throws Exception {
		LoginResponse login = handler.doApiLogin();
		DeviceResponse list = handler.getDeviceList(login, "G-2", 0);
		assertEquals(2, list.devices.size());
		assertEquals("KD-2", list.getBySerialNo("rvx0002").deviceId);
		assertEquals("KD-1", list.getByMac("00:17:c8:00:00:01").deviceId);

		DeviceResponse one = handler.getDevice(login, "KD-1");
		assertEquals("KD-1", one.getByHostname("KYO-NORTH-1").deviceId);
		assertEquals("KD-1", one.getByIp("10.1.0.11").deviceId);
		KFSDevice device = one.devices.get(0);
		// Attributes and counters come back as numbers, not text.
		assertEquals(60, device.attributes.blackTonerLevel);
		assertEquals(17100, device.counters.total);

		// a group or device the service does not know is reported as 400
		assertTrue(assertThrows(KFSException.class, () -> handler.getDeviceList(login, "G-9", 0)).getMessage().startsWith("400 - Resource not found"));
		assertTrue(assertThrows(KFSException.class, () -> handler.getDevice(login, "KD-9")).getMessage().startsWith("400 - Resource not found"));
	}

	@Test
	void dumpingPrintsTheExchangeAndStillReturnsResults() throws Exception {
		LoginResponse login = handler.doApiLogin();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		DeviceResponse list;
		try {
			System.setOut(new PrintStream(printed, true));
			KFSApi.dumpRequests = true;
			list = handler.getDeviceList(login, "G-3", 0);
		} finally {
			KFSApi.dumpRequests = false;
			System.setOut(out);
		}
		assertEquals("RVX0003", list.devices.get(0).attributes.serialNumber);
		String dump = printed.toString();
		// The dump shows the method and the full service URL.
		assertTrue(dump.contains("POST --> https://api.kyods.com/KFS/DeviceList"), dump);
		assertTrue(dump.contains("\"groupId\":\"G-3\",\"scope\":2"), dump);
		assertTrue(dump.contains("Dumping Response Body...") && dump.contains("\"deviceId\":\"KD-3\""), dump);
	}

	@Test
	void wrongCredentialsOrMissingCookiesAreRefusedWith401() throws Exception {
		try {
			config.setKfsPasswd("wrong");
			// With only the user password wrong, the login fails at the user step.
			assertTrue(assertThrows(KFSException.class, () -> handler.doApiLogin()).getMessage().startsWith("401 - Failed login"));
			config.setKfsApiPasswd("wrong");
			// With the API password also wrong, the API access failure is the one reported.
			assertTrue(assertThrows(KFSException.class, () -> handler.doApiLogin()).getMessage().startsWith("401 - Unable to get API access"));
		} finally {
			config.setKfsPasswd("fleet-pass");
			config.setKfsApiPasswd("kfs-api-secret");
		}
		LoginResponse none = new LoginResponse();
		// An empty LoginResponse has no cookies, so both calls are refused as unauthorized.
		assertTrue(assertThrows(KFSException.class, () -> handler.getGroupList(none)).getMessage().startsWith("401 - Unauthorized. Cookie is invalid."));
		assertTrue(assertThrows(KFSException.class, () -> handler.getDeviceList(none, "G-2", 0)).getMessage().startsWith("401 - Unauthorized. Cookie is invalid."));
	}

	@Test
	void deepLinkComesFromTheConfigsGroupAndDeviceIds() throws Exception {
		// The deep link needs only these config entries: agent to group, then group and device to
		// the KFS device id.
		config.addKFSGroupId("agent", "group-1");
		config.addKFSDeviceId("group-1", "device", "kfs-device-1");

		// The URL is path_DeepLink with the KFS device id appended.
		assertEquals(KFSConfig.path_DeepLink + "kfs-device-1", handler.getDeepLinkUrl("agent", "device"));
		assertEquals("101 - Invalid or unknown agentId",
				assertThrows(KFSException.class, () -> handler.getDeepLinkUrl("other-agent", "device")).getMessage());
		assertEquals("102 - Invalid or unknown device",
				assertThrows(KFSException.class, () -> handler.getDeepLinkUrl("agent", "other-device")).getMessage());
	}
}
