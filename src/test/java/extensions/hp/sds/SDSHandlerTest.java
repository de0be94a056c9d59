package extensions.hp.sds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import extensions.CloudStandIn;
import extensions.hp.sds.objects.ActionsFrame;
import extensions.hp.sds.objects.Customer;
import extensions.hp.sds.objects.DeviceList;
import extensions.hp.sds.objects.EventLog;
import extensions.hp.sds.objects.FirmwareInfoFrame;
import extensions.hp.sds.objects.RegistrationKey;
import extensions.hp.sds.objects.ServiceProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDS jobs through the handler against the stand-in, whose data holds the devices of the
 * customer with Guid "agent-1".
 */
class SDSHandlerTest {
	/**
	 * One config for the whole class. The handler from getInstance is built on it, and the dealer,
	 * customer and device ids stored here are what the later lookups by agent id and serial number
	 * read.
	 */
	private static final SDSConfig config = new SDSConfig();
	private static SDSHandler handler;
	private static Customer customer;

	@BeforeAll
	static void start() throws Exception {
		CloudStandIn.start();
		handler = SDSHandler.getInstance(config);
		// Makes "123_S1" the dealer provider in the config, so the customer created next is placed
		// under it (checked as ServiceProviderId further down).
		handler.initDealerSDS("123", "S1");
		customer = handler.initCustomerSDS("agent-1");
		// The tests below that pass "CNB1234567" or "CNB7654321" are resolved through these
		// serial-to-id entries.
		for (var device : handler.getDevices(customer))
			config.addSDSDeviceId(customer.Id, device.SerialNumber, device.Id);
	}

	@Test
	void dealerAndCustomersAreFoundOrCreatedOnce() throws Exception {
		int dealerId = config.getDealerProviderId();
		// A second initDealerSDS with the same number and name has to return the existing
		// provider, not a new one, and that provider must sit under the parent provider id from
		// the config.
		ServiceProvider again = handler.initDealerSDS("123", "S1");
		assertEquals(dealerId, again.Id);
		assertEquals(config.getSequisoftProviderId(), again.ParentId);

		// The same customer is reached by Guid, through the config, by search, by TenantId and in
		// the full list, and each route has to give the one Id created in the setup.
		assertEquals(customer.Id, handler.initCustomerSDS("agent-1").Id);
		assertEquals(customer.Id, config.getSDSCustomerId("agent-1"));
		assertEquals(dealerId, customer.ServiceProviderId);
		assertEquals(customer.Id, handler.findCustomer("agent-1").Id);
		// initCustomerSDS also accepts the customer's TenantId and has to resolve it to the
		// existing customer, not create another one.
		assertEquals(customer.Id, handler.initCustomerSDS(customer.TenantId).Id);
		assertTrue(handler.getCustomers().stream().anyMatch(c -> c.Id == customer.Id));

		Customer changed = handler.getCustomer("agent-1");
		changed.LicenseEndDate = "2027-12-31";
		// The umlauts check that non-ASCII text survives the PATCH body and the read that follows.
		changed.Preferences.RemoteEwsAuthorizedUsers = new String[] { "Jürgen Müller" };
		assertTrue(handler.updateCustomer(changed));
		assertEquals("2027-12-31", handler.getCustomer("agent-1").LicenseEndDate);
		assertEquals("Jürgen Müller", handler.getCustomer("agent-1").Preferences.RemoteEwsAuthorizedUsers[0]);
	}

	@Test
	void aSecondDealerNameIsCreatedAndBecomesTheDealer() throws Exception {
		ServiceProvider first = handler.initDealerSDS("123", "S1");
		// A new name under the same parent creates a provider named from both parts ("55" and
		// "SÜD" give "55_SÜD") and makes it the dealer in the config.
		ServiceProvider second = handler.initDealerSDS("55", "SÜD");
		assertEquals("55_SÜD", second.Name);
		assertEquals(second.Id, config.getDealerProviderId());
		assertFalse(first.Id == second.Id);
		// Sets the dealer back to "123_S1", so tests that read the dealer id from the config see
		// the first dealer again.
		handler.initDealerSDS("123", "S1");
	}

	@Test
	void aTokenIsKeptForTheLifetimeTheServiceGives() throws Exception {
		SDSConnection connection = new SDSConnection(config);
		SDSApi.getServiceProviders(connection);
		// A lifetime of 3600 seconds puts the expiry about 3,600,000 ms ahead. The 3,500,000 ms
		// bound leaves slack for the request and fails if the expiry were set much shorter than
		// the lifetime the service returned.
		assertTrue(connection.authToken.expires.getTimeInMillis() > System.currentTimeMillis() + 3_500_000L);
	}

	@Test
	void connectorKeyIsKeptAndGivesTheInstallerUrl() throws Exception {
		RegistrationKey key = handler.getConnectorKey("agent-1");
		assertEquals(key.Value, config.getSDSConnectorKey("agent-1"));
		// The installer URL is the configured SDS server, the downloads path and the key as the
		// registrationKey query value.
		assertEquals(config.getSdsServer() + "/jetadv/v2/Downloads/JAMC?registrationKey=" + key.Value,
				config.getSDSConnectorUrl("agent-1", key.Value));
		assertEquals("FRONTDESK-PC", handler.getConnectors(customer).get(0).InstalledComputer);
	}

	@Test
	void devicesAreFoundBySerialHostIpAndMac() throws Exception {
		DeviceList devices = handler.getDevices(customer.Id);
		assertEquals(2, devices.size());
		// The serial is given in lower case here and in upper case in the handler calls of later
		// tests, and both reach device 501.
		assertEquals(501, devices.getBySerialNo("cnb1234567").Id);
		assertEquals(502, devices.getByHostname("HP-FLOOR2").Id);
		assertEquals(501, devices.getByIp("10.0.0.21").Id);
		assertEquals(502, devices.getByMac("a0:b1:c2:d3:e4:f6").Id);
		assertEquals(502, devices.getById(502).Id);
	}

	@Test
	void eventLogByIdsFromAStartDateAndByAgentAndDevice() throws Exception {
		// Only events dated on or after the start date come back, so two of the device's three
		// codes remain.
		EventLog recent = handler.getDeviceEventLog(customer.Id, 501, Date.from(Instant.parse("2026-11-23T00:00:00Z")));
		assertEquals(List.of("10.00.10", "60.00.02"), recent.EventCodes.stream().map(e -> e.EventCode).collect(Collectors.toList()));

		// A null start date asks for the whole log.
		EventLog all = handler.getDeviceEventLog("agent-1", "CNB1234567", null);
		// Sorted first because the assertion fixes an order the service is not asked to give.
		all.sortBy(Map.of("SequenceNumber", "ASC"));
		assertEquals(List.of(7, 9, 12), all.EventCodes.stream().map(e -> e.SequenceNumber).collect(Collectors.toList()));
		// The EventDate text has to become the same instant, with its zone taken into account.
		assertEquals(Date.from(Instant.parse("2026-11-20T09:30:00Z")), all.EventCodes.get(0).EventDate);
	}

	@Test
	void firmwareInfoAndInstall() throws Exception {
		FirmwareInfoFrame firmware = handler.getDeviceFirmwareInfo("agent-1", "CNB1234567");
		// The sort compares versions as text in descending order, so the first entry is the
		// highest by string order.
		firmware.sortBy(Map.of("ReleaseVersion", "DESC"));
		assertEquals("5.7.1", firmware.FirmwareImageInfo.get(0).ReleaseVersion);
		assertEquals(Date.from(Instant.parse("2025-09-01T00:00:00Z")), firmware.FirmwareImageInfo.get(0).ReleaseDate);

		// The returned string identifies the started operation and is what getStatusResult takes.
		String status = handler.intallDeviceFirmware("agent-1", "CNB1234567", "5.7.1");
		assertEquals("UpdateFirmware", handler.getStatusResult("agent-1", status, false).Operation);
		// After the install, the device list shows the new firmware version for device 501.
		assertEquals("5.7.1", handler.getDevices(customer).getById(501).FirmwareVersion);
		// "9.9" passes the handler's own check, so the service refuses it and the message starts
		// with the HTTP status.
		SDSException unknown = assertThrows(SDSException.class, () -> handler.intallDeviceFirmware("agent-1", "CNB1234567", "9.9"));
		assertTrue(unknown.getMessage().startsWith("400 - "));
	}

	@Test
	void supportedFeaturesAndActionsWithStatusReports() throws Exception {
		// Authorized is compared as the text "true", not as a boolean.
		assertEquals("true", handler.getDeviceSupportedFeatures("agent-1", "CNB1234567").FWUpgrade.Authorized);
		ActionsFrame actions = handler.getDeviceActions("agent-1", "CNB1234567");
		assertEquals(501, actions.DeviceId);
		assertEquals("Open", actions.Actions.get(0).StatusReports.get(0).State);
		assertEquals(80, actions.Actions.get(0).PredictiveData.Probability);
		assertEquals(Date.from(Instant.parse("2026-11-20T09:31:00Z")), actions.Actions.get(0).ActionDate);
	}

	@Test
	void operationsAreFollowedToTheirEnd() throws Exception {
		String powerCycle = handler.powerCycleDevice("agent-1", "CNB7654321");
		// With true the first status call already reports Completed. With false, the first read of
		// a fresh operation gives InProgress and the next read gives Completed.
		assertEquals("Completed", handler.getStatusResult("agent-1", powerCycle, true).Result);

		String discovery = handler.autoDiscoverDevices("agent-1");
		assertEquals("InProgress", handler.getStatusResult("agent-1", discovery, false).Result);
		assertEquals("Completed", handler.getStatusResult("agent-1", discovery, false).Result);
	}

	@Test
	void credentialsAreSetReadAndDeleted() throws Exception {
		assertNotNull(handler.setCustomerDeviceCredentials("agent-1", "admin", "secret"));
		assertTrue(handler.getCustomerDeviceCredentials("agent-1").AdminIsSet);
		// An empty user name with a null password must not throw and has to leave no admin
		// credentials set.
		handler.setCustomerDeviceCredentials("agent-1", "", null);
		assertFalse(handler.getCustomerDeviceCredentials("agent-1").AdminIsSet);
		// A password alone is enough to set the credentials, and the delete that follows has to
		// clear them again.
		handler.setCustomerDeviceCredentials("agent-1", null, "secret");
		handler.deleteCustomerDeviceCredentials("agent-1");
		assertFalse(handler.getCustomerDeviceCredentials("agent-1").AdminIsSet);

		// Device credentials are kept per device: setting them on CNB1234567 leaves CNB7654321
		// unset.
		handler.setDeviceCredentials("agent-1", "CNB1234567", "admin", "");
		assertTrue(handler.getDeviceCredentials("agent-1", "CNB1234567").AdminIsSet);
		assertFalse(handler.getDeviceCredentials("agent-1", "CNB7654321").AdminIsSet);
		handler.setDeviceCredentials("agent-1", "CNB1234567", null, null);
		assertFalse(handler.getDeviceCredentials("agent-1", "CNB1234567").AdminIsSet);
		handler.setDeviceCredentials("agent-1", "CNB1234567", "admin", "secret");
		handler.deleteDeviceCredentials("agent-1", "CNB1234567");
		assertFalse(handler.getDeviceCredentials("agent-1", "CNB1234567").AdminIsSet);
	}

	@Test
	void remoteEwsUrlOnlyForADeviceThatHasTheFeature() throws Exception {
		// The link names the customer id and device 501. Only the start of the URL is checked,
		// because the session part differs on each call.
		assertTrue(handler.getRemoteEWSUrl("agent-1", "CNB1234567").startsWith("https://jamanagement.eu.api.hp.com/ews/" + customer.Id + "/501?"));
		// CNB7654321 lacks the remote EWS feature, so the service answers 404 and the handler
		// passes that status on in the message.
		SDSException off = assertThrows(SDSException.class, () -> handler.getRemoteEWSUrl("agent-1", "CNB7654321"));
		assertTrue(off.getMessage().startsWith("404 - "));
	}

	@Test
	void unknownAgentDeviceOrFirmwareVersionAreRefusedBeforeAnyRequest() {
		// The 101 to 103 checks run in the handler before any request is sent, so the messages are
		// exact and carry no HTTP status.
		assertEquals("101 - Invalid or unknown customer", assertThrows(SDSException.class, () -> handler.powerCycleDevice("no-agent", "CNB1234567")).getMessage());
		assertEquals("102 - Invalid or unknown device", assertThrows(SDSException.class, () -> handler.getRemoteEWSUrl("agent-1", "no-device")).getMessage());
		assertEquals("103 - Invalid or unknown Firmware Version", assertThrows(SDSException.class, () -> handler.intallDeviceFirmware("agent-1", "CNB1234567", "")).getMessage());
		assertEquals("101 - Invalid or unknown customer", assertThrows(SDSException.class, () -> handler.getConnectorKey("no-agent")).getMessage());
	}

	@Test
	void aDeletedCustomerIsGoneWithItsErrorCode() throws Exception {
		// A separate Guid, so deleting this customer leaves "agent-1" untouched.
		Customer leaving = handler.initCustomerSDS("agent-leaving");
		assertTrue(SDSApi.deleteCustomer(new SDSConnection(config), leaving.Id));
		SDSException gone = assertThrows(SDSException.class, () -> handler.getCustomer("agent-leaving"));
		assertTrue(gone.getMessage().startsWith("404 - "), gone.getMessage());
		// A second delete of the same id fails in the "status - reason: message" form the handler
		// builds.
		assertEquals("404 - Not Found: Invalid Customer ID", assertThrows(SDSException.class, () -> SDSApi.deleteCustomer(new SDSConnection(config), leaving.Id)).getMessage());
	}

	@Test
	void dumpHelpersPrintTheExchange() throws Exception {
		SDSConnection connection = new SDSConnection(config);
		// A raw connection is opened so each dump helper can be called at its own point in the
		// exchange.
		connection.connect("/jetadv/v2/ServiceProviders");
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// Output goes to a buffer for the assertions. System.out is put back in finally, so a
			// failure here does not swallow the output of later tests.
			System.setOut(new PrintStream(printed, true));
			// Request headers are dumped before getResponse sends the request.
			SDSApi.dumpRequestHeaders(connection);
			assertEquals(200, connection.getResponse());
			SDSApi.dumpResponseHeaders(connection);
			SDSApi.dumpPayload(connection);
		} finally {
			System.setOut(out);
		}
		String dump = printed.toString();
		assertTrue(dump.contains("Printing Request Header...\n\nKey : Accept-Encoding ,Value : [gzip]"), dump);
		// The lower-case "encoding" is how com.sun.net.httpserver writes header names.
		assertTrue(dump.contains("Key : Content-encoding ,Value : [gzip]"), dump);
		// The payload dump shows the decompressed JSON, so the gzip body is decoded before
		// printing.
		assertTrue(dump.contains("\"Name\":\"123_S1\""), dump);
	}

	@Test
	void theDumpSwitchPrintsTheHeadersOfACallWithABody() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			// dumpRequests is a static switch. It is cleared in finally so other tests do not
			// print their exchanges.
			SDSApi.dumpRequests = true;
			assertTrue(handler.updateCustomer(handler.getCustomer("agent-1")));
		} finally {
			SDSApi.dumpRequests = false;
			System.setOut(out);
		}
		String dump = printed.toString();
		assertTrue(dump.contains("Printing Request Header...\n\nKey : Accept"), dump);
		// The status line appears under a null header key in the response dump.
		assertTrue(dump.contains("Printing Response Header...\n\nKey : null ,Value : [HTTP/1.1 200 OK]"), dump);
	}
}
