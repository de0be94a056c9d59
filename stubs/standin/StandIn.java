package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain stand-in for the ERS, SDS and KFS cloud services, not the services themselves: one
 * HTTPS server answers the paths of all three from a JSON data file, with its state in memory.
 * The code under test reaches it as an HTTPS proxy (-Dhttps.proxyHost/-Dhttps.proxyPort): each
 * CONNECT is answered and its tunnel piped into that server, whose certificate (stubs/standin.p12)
 * names the three service hosts.
 *
 * Start: StandIn PORT DATA_FILE
 */
public class StandIn
{
	public static final ObjectMapper JSON = new ObjectMapper();
	private static final String KEYSTORE = "stubs/standin.p12";
	private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	private final HttpsServer server;
	private final ServerSocket proxy;

	public static void main(String[] args) throws Exception
	{
		StandIn standIn = new StandIn(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Cloud services stand-in: HTTPS proxy on localhost:" + standIn.port());
	}

	/**
	 * Port 0 takes a free port; port() tells which.
	 */
	public StandIn(int proxyPort, Path dataFile) throws Exception
	{
		JsonNode data = JSON.readTree(dataFile.toFile());
		InetAddress loopback = InetAddress.getLoopbackAddress();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(Executors.newCachedThreadPool(daemon("stand-in")));
		ErsService ers = new ErsService(data.path("ers"));
		server.createContext("/auth/user", ers);
		server.createContext("/page/", ers);
		SdsService sds = new SdsService(data.path("sds"));
		server.createContext("/oauth/", sds);
		server.createContext("/jetadv/", sds);
		server.createContext("/KFS/", new KfsService(data.path("kfs")));
		server.start();

		proxy = new ServerSocket(proxyPort, 50, loopback);
		Thread acceptor = daemon("stand-in-proxy").newThread(this::acceptTunnels);
		acceptor.start();
	}

	public int port()
	{
		return proxy.getLocalPort();
	}

	//################################################################################################################################################
	// the proxy: CONNECT host:443, then the tunnel is piped into the HTTPS server

	private void acceptTunnels()
	{
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				daemon("stand-in-tunnel").newThread(() -> tunnel(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client)
	{
		try {
			String head = readHead(client.getInputStream());
			String[] request = head.split("\r\n")[0].split(" ");
			OutputStream out = client.getOutputStream();
			// Only a CONNECT to port 443 gets through; any other method or port gets 405 and the
			// connection is closed, whereas an HTTP proxy may also forward plain requests and
			// tunnel to other ports.
			if (request.length < 2 || !request[0].equals("CONNECT") || !request[1].endsWith(":443")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			// The host named in the CONNECT line is ignored, so every tunnel leads to this one
			// local HTTPS server, whereas a real proxy opens a connection to the host and port the
			// client named.
			Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			daemon("stand-in-pipe").newThread(() -> pipe(target, client)).start();
			pipe(client, target);
		} catch (IOException e) {
			close(client);
		}
	}

	private static String readHead(InputStream in) throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			if (head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n"))
				break;
		}
		return head.toString(StandardCharsets.US_ASCII);
	}

	private static void pipe(Socket from, Socket to)
	{
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side has closed
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Socket socket)
	{
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static java.util.concurrent.ThreadFactory daemon(String name)
	{
		return runnable -> {
			Thread thread = new Thread(runnable, name);
			thread.setDaemon(true);
			return thread;
		};
	}

	//################################################################################################################################################
	// helpers the services share

	public static JsonNode body(HttpExchange exchange) throws IOException
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
	}

	/**
	 * The user and password of a Basic authorization header, or null.
	 */
	public static String[] basic(HttpExchange exchange)
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return null;
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
	}

	public static String bearer(HttpExchange exchange)
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
	}

	/**
	 * The query's parameters, decoded as a server decodes them (a '+' is a space).
	 */
	public static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					parameters.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	/**
	 * Sends a JSON answer (or none, for a null body), gzip-encoded when the request offers gzip.
	 */
	public static void send(HttpExchange exchange, int code, JsonNode body) throws IOException
	{
		if (body == null) {
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
			return;
		}
		byte[] bytes = JSON.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(bytes);
			}
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static ObjectNode object()
	{
		return JSON.createObjectNode();
	}
}
