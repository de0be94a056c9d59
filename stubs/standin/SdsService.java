package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDS device management service (part of the plain cloud-services stand-in, not
 * the real service). Service providers and customers live in memory; the devices with their event
 * logs, firmware images, features and actions, and the connectors, come from the data file under
 * a customer's Guid, so a customer created with that Guid has them. Sign-in accepts any non-empty
 * credentials.
 */
public class SdsService implements HttpHandler
{
	private static final int TOKEN_SECONDS = 3600;
	private static final DateTimeFormatter START_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmX");

	private final JsonNode fleets;
	private final List<ObjectNode> providers = new ArrayList<ObjectNode>();
	private final Map<Integer, ObjectNode> customers = new LinkedHashMap<Integer, ObjectNode>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final Map<String, Boolean> adminCredentials = new HashMap<String, Boolean>();
	private final Map<Integer, String> registrationKeys = new HashMap<Integer, String>();
	private final Map<Integer, ObjectNode> operations = new HashMap<Integer, ObjectNode>();
	private int nextProviderId = 3001;
	private int nextCustomerId = 1001;
	private int nextOperationId = 1;

	public SdsService(JsonNode data)
	{
		fleets = data.path("fleets").deepCopy();
		for (JsonNode provider : data.path("serviceProviders"))
			providers.add((ObjectNode) provider.deepCopy());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/oauth/v2/token") && method.equals("POST")) {
			token(exchange);
			return;
		}
		Long expires = tokens.get(StandIn.bearer(exchange));
		if (expires == null || expires < System.currentTimeMillis()) {
			StandIn.send(exchange, 401, error("Not authenticated"));
			return;
		}

		// numbers in the path become '#', in order in ids
		List<Integer> ids = new ArrayList<Integer>();
		StringBuilder route = new StringBuilder(method);
		for (String segment : path.split("/")) {
			if (segment.isEmpty())
				continue;
			boolean number = segment.matches("\\d{1,9}");
			route.append('/').append(number ? "#" : segment);
			if (number)
				ids.add(Integer.parseInt(segment));
		}
		JsonNode body = StandIn.body(exchange);

		switch (route.toString()) {
			case "GET/jetadv/v2/ServiceProviders":
				StandIn.send(exchange, 200, page(providers));
				return;
			case "POST/jetadv/v2/ServiceProviders":
				createProvider(exchange, body);
				return;
			case "GET/jetadv/v3/Customers":
				StandIn.send(exchange, 200, page(customers.values()));
				return;
			case "POST/jetadv/v3/Customers":
				createCustomer(exchange, body);
				return;
			case "POST/jetadv/RegistrationKey":
				ids.add(body.path("CustomerId").asInt());
				break;
			case "GET/jetadv/v2/Operations/#":
				operationStatus(exchange, ids.get(0));
				return;
			default:
				if (ids.isEmpty()) {
					StandIn.send(exchange, 404, error("Not found"));
					return;
				}
		}

		ObjectNode customer = customers.get(ids.get(0));
		if (customer == null) {
			StandIn.send(exchange, 404, error("Invalid Customer ID"));
			return;
		}
		JsonNode fleet = fleets.path(customer.path("Guid").asText());
		if (ids.size() == 1) {
			customerCall(exchange, route.toString(), customer, fleet, body);
			return;
		}
		ObjectNode device = null;
		for (JsonNode candidate : fleet.path("devices"))
			if (candidate.path("Id").asInt() == ids.get(1))
				device = (ObjectNode) candidate;
		if (device == null) {
			StandIn.send(exchange, 404, error("Invalid Device ID"));
			return;
		}
		deviceCall(exchange, route.toString(), customer, device, body);
	}

	//################################################################################################################################################

	private void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String[] client = StandIn.basic(exchange);
		if (client == null || client[0].isEmpty() || client[1].isEmpty() || !"password".equals(form.get("grant_type"))
				|| form.getOrDefault("username", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
			StandIn.send(exchange, 401, error("invalid_grant"));
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
		StandIn.send(exchange, 200, StandIn.object().put("access_token", token).put("token_type", "bearer").put("expires_in", TOKEN_SECONDS));
	}

	private void createProvider(HttpExchange exchange, JsonNode body) throws IOException
	{
		String name = body.path("Name").asText();
		int parentId = body.path("ParentId").asInt();
		boolean parentKnown = false;
		for (ObjectNode provider : providers) {
			parentKnown |= provider.path("Id").asInt() == parentId;
			if (provider.path("ParentId").asInt() == parentId && provider.path("Name").asText().equals(name)) {
				StandIn.send(exchange, 409, error("Duplicate service provider name"));
				return;
			}
		}
		if (name.isEmpty() || !parentKnown) {
			StandIn.send(exchange, 400, error("Invalid or incomplete data"));
			return;
		}
		ObjectNode provider = StandIn.object().put("Id", nextProviderId++).put("Name", name).put("ParentId", parentId)
				.put("Guid", UUID.randomUUID().toString()).put("ServiceProviderType", "dealer");
		providers.add(provider);
		StandIn.send(exchange, 201, provider);
	}

	private void createCustomer(HttpExchange exchange, JsonNode body) throws IOException
	{
		int providerId = body.path("ServiceProviderId").asInt();
		boolean providerKnown = false;
		for (ObjectNode provider : providers)
			providerKnown |= provider.path("Id").asInt() == providerId;
		if (!providerKnown || body.path("Guid").asText().isEmpty()) {
			StandIn.send(exchange, 400, error("Invalid or incomplete data"));
			return;
		}
		ObjectNode customer = body.deepCopy();
		int id = nextCustomerId++;
		customer.put("Id", id).put("TenantId", id + 8000);
		customers.put(id, customer);
		StandIn.send(exchange, 201, customer);
	}

	private void customerCall(HttpExchange exchange, String route, ObjectNode customer, JsonNode fleet, JsonNode body) throws IOException
	{
		int id = customer.path("Id").asInt();
		switch (route) {
			case "GET/jetadv/v3/Customers/#":
				StandIn.send(exchange, 200, customer);
				return;
			case "PATCH/jetadv/v3/Customers/#":
				((ObjectNode) body).remove(List.of("Id", "TenantId"));
				customer.setAll((ObjectNode) body);
				StandIn.send(exchange, 204, null);
				return;
			case "DELETE/jetadv/v3/Customers/#":
				customers.remove(id);
				StandIn.send(exchange, 204, null);
				return;
			case "GET/jetadv/v2/Customers/#/Devices":
				List<JsonNode> devices = new ArrayList<JsonNode>();
				for (JsonNode device : fleet.path("devices"))
					devices.add(((ObjectNode) device.deepCopy()).without(List.of("events", "firmware", "features", "actions")));
				StandIn.send(exchange, 200, page(devices));
				return;
			case "GET/jetadv/v3/Customers/#/Connectors":
				List<JsonNode> connectors = new ArrayList<JsonNode>();
				for (JsonNode connector : fleet.path("connectors"))
					connectors.add(((ObjectNode) connector.deepCopy()).put("CustomerId", id));
				StandIn.send(exchange, 200, page(connectors));
				return;
			case "POST/jetadv/RegistrationKey":
				String key = registrationKeys.computeIfAbsent(id, c -> "RK-" + c + "-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
				StandIn.send(exchange, 201, StandIn.object().put("CustomerId", id).put("Value", key));
				return;
			case "GET/jetadv/v2/Customers/#/DeviceCredentials":
				StandIn.send(exchange, 200, credentials(String.valueOf(id)));
				return;
			case "PUT/jetadv/v2/Customers/#/Operations/DeviceCredentials/Admin":
			case "DELETE/jetadv/v2/Customers/#/Operations/DeviceCredentials/Admin":
				setCredentials(exchange, route, String.valueOf(id), body, customer, null);
				return;
			case "POST/jetadv/v2/Customers/#/Operations/AutomaticDiscovery":
				startOperation(exchange, "AutomaticDiscovery", customer, null);
				return;
			default:
				StandIn.send(exchange, 404, error("Not found"));
		}
	}

	private void deviceCall(HttpExchange exchange, String route, ObjectNode customer, ObjectNode device, JsonNode body) throws IOException
	{
		int deviceId = device.path("Id").asInt();
		String now = Instant.now().toString();
		switch (route) {
			case "GET/jetadv/v2/Customers/#/Devices/#/EventLogs":
				ArrayNode events = StandIn.JSON.createArrayNode();
				String start = StandIn.query(exchange).get("startDate");
				try {
					Instant from = start == null ? Instant.MIN : OffsetDateTime.parse(start, START_DATE).toInstant();
					for (JsonNode event : device.path("events"))
						if (!Instant.parse(event.path("EventDate").asText()).isBefore(from))
							events.add(event);
				} catch (DateTimeParseException e) {
					StandIn.send(exchange, 400, error("Invalid startDate"));
					return;
				}
				ObjectNode log = StandIn.object().put("MessageId", UUID.randomUUID().toString()).put("CreationDate", now);
				log.set("EventCodes", events);
				StandIn.send(exchange, 200, log);
				return;
			case "GET/jetadv/v2/Customers/#/DeviceFirmwareInfo/#":
				ObjectNode firmware = StandIn.object().put("DeviceId", deviceId).put("ModelName", device.path("ModelName").asText());
				firmware.set("FirmwareImageInfo", device.path("firmware"));
				StandIn.send(exchange, 200, firmware);
				return;
			case "GET/jetadv/v2/Customers/#/Devices/#/SupportedFeatures":
				StandIn.send(exchange, 200, device.path("features"));
				return;
			case "GET/jetadv/v2/Customers/#/Devices/#/Actions":
				ObjectNode actions = StandIn.object().put("MessageId", UUID.randomUUID().toString()).put("CreationDate", now)
						.put("DeviceId", deviceId).put("ModelName", device.path("ModelName").asText());
				actions.set("Actions", device.path("actions"));
				StandIn.send(exchange, 200, actions);
				return;
			case "GET/jetadv/v2/Customers/#/Devices/#/EWS":
				if (!device.path("features").path("RemoteEWS").path("Authorized").asBoolean()) {
					StandIn.send(exchange, 404, error("Remote EWS is not enabled for the device"));
					return;
				}
				String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/ews/" + customer.path("Id").asInt() + "/" + deviceId + "?session=" + UUID.randomUUID();
				StandIn.send(exchange, 200, StandIn.object().put("Url", url));
				return;
			case "GET/jetadv/v2/Customers/#/DeviceCredentials/#":
				StandIn.send(exchange, 200, credentials(customer.path("Id").asInt() + "/" + deviceId));
				return;
			case "PUT/jetadv/v2/Customers/#/Operations/DeviceCredentials/#/Admin":
			case "DELETE/jetadv/v2/Customers/#/Operations/DeviceCredentials/#/Admin":
				setCredentials(exchange, route, customer.path("Id").asInt() + "/" + deviceId, body, customer, device);
				return;
			case "POST/jetadv/v2/Customers/#/Devices/#/Operations/PowerCycleReset":
				startOperation(exchange, "PowerCycleReset", customer, device);
				return;
			case "POST/jetadv/v2/Customers/#/Devices/#/Operations/UpdateFirmware":
				String version = body.path("FirmwareVersion").asText();
				for (JsonNode image : device.path("firmware")) {
					if (image.path("ReleaseVersion").asText().equals(version)) {
						device.put("FirmwareVersion", version);
						startOperation(exchange, "UpdateFirmware", customer, device);
						return;
					}
				}
				StandIn.send(exchange, 400, error("Unknown firmware version"));
				return;
			default:
				StandIn.send(exchange, 404, error("Not found"));
		}
	}

	//################################################################################################################################################

	private JsonNode credentials(String key)
	{
		ObjectNode admin = StandIn.object().put("CredentialType", "Admin").put("IsSet", adminCredentials.getOrDefault(key, false));
		ObjectNode result = StandIn.object();
		result.putArray("Results").add(admin);
		return result;
	}

	private void setCredentials(HttpExchange exchange, String route, String key, JsonNode body, ObjectNode customer, ObjectNode device) throws IOException
	{
		boolean set = route.startsWith("PUT");
		if (set && body.path("UserName").asText().isEmpty() && body.path("Password").asText().isEmpty()) {
			StandIn.send(exchange, 400, error("User name or password needed"));
			return;
		}
		adminCredentials.put(key, set);
		startOperation(exchange, set ? "SetDeviceCredentials" : "DeleteDeviceCredentials", customer, device);
	}

	private void startOperation(HttpExchange exchange, String name, ObjectNode customer, ObjectNode device) throws IOException
	{
		int id = nextOperationId++;
		String now = Instant.now().toString();
		ObjectNode operation = StandIn.object().put("OperationId", id).put("Operation", name).put("CustomerId", customer.path("Id").asInt())
				.put("CreatedTime", now).put("LastUpdatedTime", now).put("Result", "InProgress");
		if (device != null)
			operation.putObject("Details").put("DeviceId", device.path("Id").asInt());
		operations.put(id, operation);
		String statusUrl = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/jetadv/v2/Operations/" + id;
		StandIn.send(exchange, 201, StandIn.object().put("StatusUrl", statusUrl));
	}

	/**
	 * An operation is in progress until its status has been read once, then completed.
	 */
	private void operationStatus(HttpExchange exchange, int id) throws IOException
	{
		ObjectNode operation = operations.get(id);
		if (operation == null) {
			StandIn.send(exchange, 404, error("Unknown operation"));
			return;
		}
		StandIn.send(exchange, 200, operation.deepCopy());
		operation.put("Result", "Completed").put("LastUpdatedTime", Instant.now().toString());
	}

	private static JsonNode page(Iterable<? extends JsonNode> items)
	{
		ObjectNode page = StandIn.object();
		ArrayNode results = page.putArray("Results");
		items.forEach(results::add);
		page.put("TotalCount", results.size());
		return page;
	}

	private static JsonNode error(String message)
	{
		return StandIn.object().put("Message", message);
	}
}
