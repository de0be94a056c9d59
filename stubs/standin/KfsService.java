package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import sun.misc.Unsafe;

/**
 * Stand-in for the KFS fleet services (part of the plain cloud-services stand-in, not the real
 * service): the API account, users, group tree and devices of the data file. Every call needs the
 * API credentials; all but the login need a session cookie from a login.
 */
public class KfsService implements HttpHandler
{
	private final JsonNode data;
	private final Set<String> sessions = new HashSet<String>();

	public KfsService(JsonNode data)
	{
		this.data = data;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String[] api = StandIn.basic(exchange);
		if (!exchange.getRequestMethod().equals("POST")) {
			StandIn.send(exchange, 405, status(405, "Method not allowed"));
			return;
		}
		if (api == null || !api[0].equals(data.path("apiId").asText()) || !api[1].equals(data.path("apiPassword").asText())) {
			StandIn.send(exchange, 401, status(401, "Invalid API credentials"));
			return;
		}
		JsonNode body = StandIn.body(exchange);
		if (path.equals("/KFS/Login")) {
			login(exchange, body);
			return;
		}
		if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"))) {
			StandIn.send(exchange, 200, status(401, "Session cookie is missing or invalid"));
			return;
		}
		switch (path) {
			case "/KFS/GroupList":
				ObjectNode groups = status(200, "OK");
				ArrayNode list = groups.putArray("groups");
				ObjectNode tree = groups.putObject("grpTree");
				tree.set("topGroups", data.path("topGroups"));
				ObjectNode treeData = tree.putObject("grpTreeData");
				for (JsonNode group : data.path("groups")) {
					list.add(((ObjectNode) group.deepCopy()).without("children"));
					treeData.set(group.path("groupId").asText(), group.path("children"));
				}
				StandIn.send(exchange, 200, groups);
				return;
			case "/KFS/DeviceList":
				String groupId = body.path("groupId").asText();
				boolean known = false;
				for (JsonNode group : data.path("groups"))
					known |= group.path("groupId").asText().equals(groupId);
				if (!known) {
					StandIn.send(exchange, 200, status(404, "Group not found"));
					return;
				}
				ObjectNode devices = status(200, "OK");
				ArrayNode found = devices.putArray("devices");
				for (JsonNode device : data.path("devices"))
					if (device.path("groupId").asText().equals(groupId))
						found.add(device(device, body, false));
				StandIn.send(exchange, 200, devices);
				return;
			case "/KFS/Device":
				for (JsonNode device : data.path("devices")) {
					if (device.path("deviceId").asText().equals(body.path("device").asText())) {
						ObjectNode one = status(200, "OK");
						one.putArray("devices").add(device(device, body, true));
						StandIn.send(exchange, 200, one);
						return;
					}
				}
				StandIn.send(exchange, 200, status(404, "Device not found"));
				return;
			default:
				StandIn.send(exchange, 404, status(404, "Not found"));
		}
	}

	//################################################################################################################################################

	private void login(HttpExchange exchange, JsonNode body) throws IOException
	{
		for (JsonNode user : data.path("users")) {
			if (user.path("id").asText().equals(body.path("id").asText()) && user.path("password").asText().equals(body.path("password").asText())) {
				String session = UUID.randomUUID().toString();
				String auth = UUID.randomUUID().toString();
				sessions.add(session);
				sessions.add(auth);
				// the session cookie last, since a reader of one Set-Cookie header gets the last
				setCookies(exchange.getResponseHeaders(), List.of("KFSLang=en-GB; Path=/", "KFSAuth=" + auth + "; Path=/; Secure; HttpOnly",
						"KFSSession=" + session + "; Path=/; Secure; HttpOnly"));
				StandIn.send(exchange, 200, status(200, "OK").put("userId", user.path("userId").asText()));
				return;
			}
		}
		StandIn.send(exchange, 200, status(401, "Invalid user or password"));
	}

	private boolean hasSession(String cookieHeader)
	{
		if (cookieHeader != null)
			for (String cookie : cookieHeader.split("[;,]"))
				if (cookie.trim().matches("KFS(Session|Auth)=.*") && sessions.contains(cookie.trim().substring(cookie.trim().indexOf('=') + 1)))
					return true;
		return false;
	}

	/**
	 * com.sun.net.httpserver writes a header name as "Set-cookie"; a real server writes
	 * "Set-Cookie", which is what clients look up, so the entry goes into the map as it is.
	 */
	@SuppressWarnings("unchecked")
	private static void setCookies(Headers headers, List<String> cookies)
	{
		try {
			Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			Unsafe unsafe = (Unsafe) unsafeField.get(null);
			long offset = unsafe.objectFieldOffset(Headers.class.getDeclaredField("map"));
			((Map<String, List<String>>) unsafe.getObject(headers, offset)).put("Set-Cookie", cookies);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device with just the attributes the request names, and its counters when asked for.
	 */
	private static JsonNode device(JsonNode device, JsonNode request, boolean withCounters)
	{
		ObjectNode result = StandIn.object().put("deviceId", device.path("deviceId").asText()).put("groupId", device.path("groupId").asText());
		ObjectNode attributes = result.putObject("attributes");
		for (JsonNode name : request.path("deviceAttrIds"))
			if (device.path("attributes").has(name.asText()))
				attributes.set(name.asText(), device.path("attributes").path(name.asText()));
		if (withCounters && request.path("counters").size() > 0)
			result.set("counters", device.path("counters"));
		return result;
	}

	private static ObjectNode status(int code, String message)
	{
		ObjectNode result = StandIn.object();
		result.putObject("status").put("code", code).put("messageResource", message);
		return result;
	}
}
