/*
 * Wraps one HttpsURLConnection to the ERS server together with a cached OAuth access token and
 * proxy settings. connect(path) is the entry point: it fetches or renews the token through
 * refreshAuthToken, which POSTs the configured id and secret with Basic authentication to
 * path_oAuth and expects 201. prepareConnection then opens a new connection for the target path,
 * and the Bearer header is added to it. The delegating methods act on whichever connection was
 * opened last, so they belong after connect. Proxy handling writes a JVM-wide system property and
 * may install a JVM-wide default Authenticator.
 */
package extensions.epson.ers;

import components.base.utils.StringUtils;
import components.base.utils.Base64;

import extensions.epson.ers.objects.AccessToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

//####################################################################################################################################################
public class ERSConnection 
{
	/**
	 * Replaced on every prepareConnection, so the token request and the following API request use
	 * separate connection objects; null until the first connect.
	 */
	protected HttpsURLConnection connection;
	protected ERSConfig ersConfig = new ERSConfig();

	protected String proxyServer = "";
	/**
	 * Used only when proxyServer is non-empty and proxyUseDefault is false.
	 */
	protected int proxyPort = 8080;
	protected String proxyUser;
	protected String proxyPassword;
	protected boolean	proxyUseDefault = false;
	/**
	 * Kept across connect calls and replaced when isValid reports false; its expiry is set by
	 * ERSJson from expires_in.
	 */
	protected AccessToken authToken;

	//################################################################################################################################################

	public ERSConnection(ERSConfig config)
	{
		this.ersConfig = config;
	}
	
	//################################################################################################################################################

	public synchronized ERSConfig getErsConfig() {
		return ersConfig;
	}

	//################################################################################################################################################

	public synchronized void setErsConfig(ERSConfig ersConfig) {
		this.ersConfig = ersConfig;
	}
	
	//################################################################################################################################################

	public synchronized String getProxyServer()
	{
		return proxyServer;
	}

	//################################################################################################################################################

	public synchronized void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	//################################################################################################################################################

	public synchronized int getProxyPort() {
		return proxyPort;
	}

	//################################################################################################################################################

	public synchronized void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	//################################################################################################################################################

	public synchronized String getProxyUser() {
		return proxyUser;
	}

	//################################################################################################################################################

	public synchronized void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	//################################################################################################################################################

	public synchronized String getProxyPassword() {
		return proxyPassword;
	}

	//################################################################################################################################################

	public synchronized void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	//################################################################################################################################################

	public synchronized boolean isProxyUseDefault() {
		return proxyUseDefault;
	}

	//################################################################################################################################################

	public synchronized void setProxyUseDefault(boolean proxyUseDefault) {
		this.proxyUseDefault = proxyUseDefault;
	}

	//################################################################################################################################################

	public void setRequestMethod(String method) throws ProtocolException
	{
		connection.setRequestMethod(method);
	}

	//################################################################################################################################################

	public void setRequestProperty(String key, String value)
	{
		connection.setRequestProperty(key, value);
	}

	//################################################################################################################################################

	public String getTargetAndMethod()
	{
		// Gives the method, then " --> ", then the full URL, for the header dumps.
		return connection.getRequestMethod() + " --> " + connection.getURL().toString();
	}

	//################################################################################################################################################

	public OutputStream getOutputStream() throws IOException
	{
		return connection.getOutputStream();
	}

	//################################################################################################################################################

	public InputStream getInputStream() throws IOException
	{
		return connection.getInputStream();
	}

	//################################################################################################################################################

	public String getHeaderField(String name)
	{
		return connection.getHeaderField(name);
	}

	//################################################################################################################################################

	public Map<String, List<String>> getRequestProperties()
	{
		return connection.getRequestProperties();
	}

	//################################################################################################################################################

	public Map<String, List<String>> getHeaderFields()
	{
		return connection.getHeaderFields();
	}

	//################################################################################################################################################

	public int getResponse() throws IOException
	{
		// connect does nothing on a connection that is already connected, so the request is sent
		// at most once; headers set after this are rejected.
		connection.connect();
		return connection.getResponseCode();
	}

	//################################################################################################################################################

	@SuppressWarnings("restriction")
	protected void prepareConnection(String path) throws Exception
	{
		URL url= null;
		// Absolute https URLs are used as given; anything else is a path appended to the
		// configured server, e.g. "/auth/user".
		if(path.startsWith("https://"))
			url = new URL(path);
		else 
			url = new URL(ersConfig.getErsServer() + path);

		// An explicit proxy is used only when the system default is not requested and a proxy host
		// is set.
		if(!isProxyUseDefault() && !StringUtils.isNullOrEmpty(proxyServer))
		{
			// System properties are JVM-wide, so this setting also affects other connections in
			// the process.
			System.setProperty("java.net.useSystemProxies", "false");
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort));
			connection = (HttpsURLConnection)url.openConnection(proxy);
			if(!StringUtils.isNullOrEmpty(proxyUser))
			{
				Authenticator authenticator = new Authenticator()
				{
					public PasswordAuthentication getPasswordAuthentication()
					{
						// Credentials are given only for proxy challenges; server challenges get
						// null, so ERS authentication stays with the Authorization header.
						if (getRequestorType() == Authenticator.RequestorType.PROXY)
							return (new PasswordAuthentication(proxyUser, proxyPassword.toCharArray()));
						else
							return null;
					}
				};
				// Installed as the JVM default, so it stays in place after this connection and
				// answers proxy prompts for any connection in the process.
				Authenticator.setDefault(authenticator);

				connection.setRequestProperty ("Proxy-Connection", "keep-alive");
			}
		}
		else {
			// With no proxy host and proxyUseDefault false, the system property keeps whatever
			// value an earlier call left.
			if(isProxyUseDefault())
				System.setProperty("java.net.useSystemProxies", "true");
			connection = (HttpsURLConnection)url.openConnection();
		}

		connection.setConnectTimeout(ersConfig.getTimeout());
		// readTimeout is in minutes: the default 10 becomes 60000 * 10 = 600000 ms.
		connection.setReadTimeout(60000 * ersConfig.getReadTimeout());

		connection.setDoInput(true);
		// Output is enabled so callers can write a request body through getOutputStream.
		connection.setDoOutput(true);
		connection.setUseCaches(false);
	}

	//################################################################################################################################################

	public void connect(String path) throws Exception
	{
		// Starts at 201, the token endpoint's success code, so a cached valid token passes the
		// check below without any request.
		int http_res = 201;
		
		//if no token - create one
		if(authToken == null)
		{
			http_res = refreshAuthToken();
		}
		
		//check if token is valid
		if(authToken != null && !authToken.isValid()){
			http_res = refreshAuthToken();
		}
		// Needs both the success status and a token.
		if(http_res == 201 && authToken!=null)
		{
			// The token request left connection pointing at the auth endpoint; this opens a new
			// one for the requested path.
			prepareConnection(path);
			connection.setRequestProperty("Authorization", "Bearer " + authToken.access_token);			
		}
		else 
		{
			switch(http_res)
			{
				// 200 arrives here when the token endpoint answered 200 instead of 201; 201
				// arrives only when the body yielded no token.
				case 200: throw new ERSException(200,"Failed to receive valid auth token."); 
				case 201: throw new ERSException(201,"Failed to receive valid auth token."); 
				// A 412 is reported with code 403 in the exception message.
				case 412: throw new ERSException(403,"ERS Precondition failed"); 
				case 400: throw new ERSException(400,"Bad Request: Either offset or limit was requested but not both."); 
				case 401: throw new ERSException(401,"Not Authenticated: Authentication within OAuth failed."); 
				case 503: 
					throw new ERSException(500, "Service Unavailable"); 
				default: throw new ERSException(http_res, "The refreshAuthToken request received an invalid/unknown result code: " + http_res + " from the ERS Server.");
			}
		}
	}

	//################################################################################################################################################

	public void disconnect() throws Exception
	{
		// connection is still null if connect never ran, which ends in a NullPointerException;
		// ERSHandler's removal listener swallows it.
		connection.disconnect();
	}

	
	//################################################################################################################################################

	
	public int refreshAuthToken() throws Exception
	{
		// Opens a fresh connection to the auth path; the Basic header carries Base64 of
		// "id:secret", using the decoded secret from getErsSecret.
		prepareConnection(ERSConfig.path_oAuth);
		connection.setRequestMethod("POST");
		connection.setRequestProperty ("Authorization", "Basic " + Base64.encode((ersConfig.getErsId() +":"+ ersConfig.getErsSecret()).getBytes()));
		connection.setRequestProperty("Content-Type", "application/json");
		
		// With stdOut false the header dump only builds text; only the payload dump prints.
		if(ERSApi.dumpRequests)
			ERSApi.dumpRequestHeaders(this, false);
	
		connection.connect();
		  
		int http_res = connection.getResponseCode();
		// Only 201 counts as success; the token is parsed from the body and given its expiry from
		// expires_in.
		if(http_res == 201)
		{
			if(ERSApi.dumpRequests)
			{
				ERSApi.dumpResponseHeaders(this, false);
				String res = ERSApi.dumpResponsePayload(this);
				authToken = ERSJson.getAccessToken(res); 
			}
			else {
				authToken = ERSJson.getAccessToken(connection.getInputStream());
			}
		}
		else
		{
			if(ERSApi.dumpRequests)
			{
				ERSApi.dumpResponseHeaders(this, false);
				ERSApi.dumpResponsePayload(this); 
			}
		}
		// The status goes back to connect, which maps failures to exceptions; authToken is left
		// unchanged on any code other than 201.
		return http_res;
	}
	
//################################################################################################################################################

}
//####################################################################################################################################################
