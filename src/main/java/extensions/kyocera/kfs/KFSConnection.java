/*
 * Wraps one HttpsURLConnection at a time for calls to the KFS server, with optional proxy settings
 * and a KFSConfig that supplies the server base, timeouts and credentials. prepareConnection,
 * reached through connect, builds a new connection and replaces the previous one. It must run
 * before any delegating method, because until then the connection field is null. A caller then
 * sets the method and headers, writes the body and reads the response through the delegates.
 * doApiLogin runs this whole sequence for the login call and keeps the session cookie it receives.
 */
package extensions.kyocera.kfs;

import components.base.utils.Base64;
import components.base.utils.StringUtils;

import extensions.kyocera.kfs.objects.LoginRequest;
import extensions.kyocera.kfs.objects.LoginResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class KFSConnection {
	protected String proxyServer = "";
	protected int proxyPort = 8080;
	protected String proxyUser;
	protected String proxyPassword;
	protected boolean proxyUseDefault = false;
	/**
	 * Replaced by each prepareConnection call; every delegating method acts on the most recent
	 * one.
	 */
	protected HttpsURLConnection connection;
	protected KFSConfig kfsConfig;
	/**
	 * Empty until a doApiLogin call succeeds, then holds the Set-Cookie value from that call.
	 */
	protected String cookies = ""; 

	public KFSConnection(KFSConfig config) {
		super();
		kfsConfig = config;
	}

	public synchronized KFSConfig getKfsConfig() {
		return kfsConfig;
	}

	public synchronized void setKfsConfig(KFSConfig kfsConfig) {
		this.kfsConfig = kfsConfig;
	}

	public synchronized String getProxyServer() {
		return proxyServer;
	}

	public synchronized void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public synchronized int getProxyPort() {
		return proxyPort;
	}

	public synchronized void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public synchronized String getProxyUser() {
		return proxyUser;
	}

	public synchronized void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public synchronized String getProxyPassword() {
		return proxyPassword;
	}

	public synchronized void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public synchronized boolean isProxyUseDefault() {
		return proxyUseDefault;
	}

	public synchronized void setProxyUseDefault(boolean proxyUseDefault) {
		this.proxyUseDefault = proxyUseDefault;
	}
	
	protected void prepareConnection(String path) throws Exception {
		URL obj = null;
		if (!path.startsWith("https://") && !path.startsWith("http://"))
			obj = new URL(kfsConfig.getKfsServer() + path);
		else
			obj = new URL(path);

		// A custom proxy is used only when proxyUseDefault is false and a proxy host is set; the
		// useSystemProxies property it sets is JVM-wide.
		if (!this.isProxyUseDefault() && !StringUtils.isNullOrEmpty(this.proxyServer)) {
			// custom proxy
			System.setProperty("java.net.useSystemProxies", "false");
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxyServer, this.proxyPort));
			connection = (HttpsURLConnection) obj.openConnection(proxy);
			if (!StringUtils.isNullOrEmpty(this.proxyUser)) {
				// proxy authentication
				Authenticator authenticator = new Authenticator() {
					@Override
					public PasswordAuthentication getPasswordAuthentication() {
						if (getRequestorType() == RequestorType.PROXY)
							return (new PasswordAuthentication(proxyUser, proxyPassword.toCharArray()));
						else
							return null;
					}
				};
				Authenticator.setDefault(authenticator);
				connection.setRequestProperty("Proxy-Connection", "keep-alive");
			}

		} else {
			// default proxy
			if (this.isProxyUseDefault())
				System.setProperty("java.net.useSystemProxies", "true");
			// When proxyUseDefault is false and no host is set, useSystemProxies is left as it is
			// and no explicit proxy is passed.
			connection = (HttpsURLConnection) obj.openConnection();
		}
		// our defaults
		connection.setConnectTimeout(kfsConfig.getTimeout());
		// The connect timeout is in milliseconds, but the read timeout is in minutes: 10 gives
		// 600000 ms.
		connection.setReadTimeout(60000 * kfsConfig.getReadTimeout());
		connection.setRequestProperty("Accept-Encoding", "identity");
		connection.setRequestProperty("Connection", "keep-alive");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Cache-Control", "no-cache");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
	}

	public void disconnect() throws Exception {
		connection.disconnect();
	}

	public void setRequestMethod(String method) throws ProtocolException {
		connection.setRequestMethod(method);
	}

	public void setRequestProperty(String requestProperty, String value) {
		connection.setRequestProperty(requestProperty, value);
	}

	public String getTargetAndMethod() {
		return connection.getRequestMethod() + " --> " + connection.getURL().toString();
	}

	public OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	public String getHeaderField(String headerString) {
		return connection.getHeaderField(headerString);
	}

	public Map<String, List<String>> getRequestProperties() {
		return connection.getRequestProperties();
	}

	public Map<String, List<String>> getHeaderFields() {
		return connection.getHeaderFields();
	}

	/**
	 * connect does nothing on an already connected connection, so after a body has been written
	 * this only fetches the status code.
	 */
	public int getResponse()  throws IOException{
		connection.connect();
		return connection.getResponseCode();
	}

	public void connect(String path) throws Exception {
		this.prepareConnection(path);
	}

	@Deprecated
	public LoginResponse doApiLogin() throws Exception {
		LoginResponse result = null;
		prepareConnection(KFSConfig.path_Login);
		connection.setRequestMethod("POST");
		// The Basic value is base64 of apiId:apiPassword, both read through the decoding getters.
		connection.setRequestProperty("Authorization", "Basic " + Base64.encode((kfsConfig.getKfsApiId() + ":" + kfsConfig.getKfsApiPasswd()).getBytes()));
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "identity");
		connection.setRequestProperty("x-api-version", "5");
		LoginRequest apiLogin = new LoginRequest();
		apiLogin.isPersistent = true;
		apiLogin.RequestFrom = kfsConfig.getKfsFrom();
		apiLogin.id = kfsConfig.getKfsUserId();
		apiLogin.password = kfsConfig.getKfsPasswd();
		String jsonPlayload = KFSJson.toJSON(apiLogin);
		// The length counts the UTF-8 bytes that are written.
		byte[] body = jsonPlayload.getBytes(StandardCharsets.UTF_8);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		connection.connect();
		connection.getOutputStream().write(body);
		int http_res = connection.getResponseCode();
		// Status is checked at two levels: the HTTP code, then for HTTP 200 the status.code in the
		// JSON body. A result is returned only when both are 200 and a Set-Cookie header is
		// present.
		switch (http_res) {
			case 200://! OK
				result = KFSJson.fromJSONStream(connection.getInputStream(), LoginResponse.class);
				switch (result.status.code) {
					case 200: 
						result.cookies = connection.getHeaderField("Set-Cookie");
						// A missing cookie is reported as 403 even though the server answered 200.
						if (StringUtils.isNullOrEmpty(result.cookies))
							throw new KFSException(403, "Failed to receive valid connection cookie");
						cookies = result.cookies;
						break;
					case 401:
						throw new KFSException(401, "Failed login, locked user,\r\ninvalid username and/or\r\npassword.");
					default :
						throw new KFSException(result.status.code,"Received invalid/unknown status code from KFS Server during Login: " + result.status.messageResource);
				}
				break;
			case 400:
				throw new KFSException(400, "Bad Request: Either offset or limit was requested but not both.");
			case 401:
				throw new KFSException(401, "Unable to get API access. KFS Api credentials don't match.");
			case 500:
				throw new KFSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default :
				throw new KFSException(http_res,"Received invalid/unknown result code from KFS Server during Login");
		}
		return result;
	}


}
