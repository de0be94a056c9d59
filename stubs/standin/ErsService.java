package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the ERS remote services (part of the plain cloud-services stand-in, not the real
 * service): the token request of the account in the data file, and the status page link of the
 * data file's devices of a customer.
 */
public class ErsService implements HttpHandler
{
	private static final int TOKEN_SECONDS = 3600;

	private final JsonNode data;
	private final Map<String, Long> tokens = new HashMap<String, Long>();

	public ErsService(JsonNode data)
	{
		this.data = data;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (path.equals("/auth/user") && method.equals("POST")) {
			String[] account = StandIn.basic(exchange);
			if (account == null || !account[0].equals(data.path("id").asText()) || !account[1].equals(data.path("secret").asText())) {
				StandIn.send(exchange, 401, StandIn.object().put("error", "invalid_client"));
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
			StandIn.send(exchange, 201, StandIn.object().put("access_token", token).put("expires_in", TOKEN_SECONDS));
		}
		else if (path.equals("/page/device") && method.equals("GET")) {
			Long expires = tokens.get(StandIn.bearer(exchange));
			if (expires == null || expires < System.currentTimeMillis()) {
				StandIn.send(exchange, 401, StandIn.object().put("error", "invalid_token"));
				return;
			}
			Map<String, String> query = StandIn.query(exchange);
			String customer = query.get("customer_id");
			String serial = query.get("serial_number");
			boolean known = false;
			for (JsonNode device : data.path("customers").path(customer == null ? "" : customer))
				known |= device.asText().equals(serial);
			if (!known) {
				StandIn.send(exchange, 403, StandIn.object().put("error", "forbidden"));
				return;
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			String link = "https://" + host + "/page/status/" + customer + "/" + serial + "?session=" + UUID.randomUUID();
			StandIn.send(exchange, 200, StandIn.object().put("link", link));
		}
		else {
			StandIn.send(exchange, 404, StandIn.object().put("error", "not_found"));
		}
	}
}
