/*
 * Runs one HTTPS request at a time to the SDS server with an OAuth bearer token obtained by a
 * password grant. connect makes sure a token exists, fetching one through refreshAuthToken, then
 * opens the request. The caller then sets the method and headers, may write a body through
 * getOutputStream, reads the status from getResponse and the body from getInputStream, and calls
 * disconnect. prepareConnection replaces the connection field each time, so the token request and
 * the data request use separate connections, while authToken is kept until it is no longer valid.
 */
package extensions.hp.sds;

import components.base.utils.Base64;

import extensions.hp.sds.objects.AccessToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

//####################################################################################################################################################
public class SDSConnection
{
	/**
	 * Null until the first prepareConnection, so setRequestMethod and the other pass-through
	 * methods need connect to have run first.
	 */
	protected HttpsURLConnection connection;
	protected SDSConfig sdsConfig;
	/**
	 * Kept across requests on this object; refreshAuthToken clears it first, so it stays null when
	 * a token request fails.
	 */
	protected AccessToken authToken;
	/**
	 * Set by getOutputStream so getResponse does not print the request headers a second time;
	 * prepareConnection resets it for each new connection.
	 */
	protected boolean bodyWritten;

	//################################################################################################################################################

	public SDSConnection(SDSConfig config)
	{
		this.sdsConfig = config;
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

	/**
	 * Opening the body connects the request, after which its headers can no longer be read, so
	 * the dump prints them here.
	 */
	public OutputStream getOutputStream() throws IOException
	{
		if(SDSApi.dumpRequests)
			SDSApi.dumpRequestHeaders(this);
		bodyWritten = true;
		return connection.getOutputStream();
	}

	//################################################################################################################################################

	/**
	 * The requests offer gzip and deflate, so a compressed body is decoded here.
	 */
	public InputStream getInputStream() throws IOException
	{
		InputStream in = connection.getInputStream();
		// getContentEncoding is null when the answer has no Content-Encoding header;
		// equalsIgnoreCase then gives false and the raw stream is returned.
		String encoding = connection.getContentEncoding();
		if("gzip".equalsIgnoreCase(encoding))
			return new GZIPInputStream(in);
		if("deflate".equalsIgnoreCase(encoding))
			return new InflaterInputStream(in);
		return in;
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
		// A request without a body has its headers dumped here; one with a body was already dumped
		// in getOutputStream.
		if(SDSApi.dumpRequests && !bodyWritten)
			SDSApi.dumpRequestHeaders(this);
		connection.connect();
		// getResponseCode yields the status, e.g. 200, which the caller checks.
		int http_res = connection.getResponseCode();
		if(SDSApi.dumpRequests)
			SDSApi.dumpResponseHeaders(this);
		return http_res;
	}

	//################################################################################################################################################

	/**
	 * A path is appended to the SDS server; a full https URL, such as an operation's status URL,
	 * is used as it is.
	 */
	protected void prepareConnection(String path) throws Exception
	{
		URL url = null;
		if(path.startsWith("https://"))
			url = new URL(path);
		else
			url = new URL(sdsConfig.getSdsServer() + path);

		connection = (HttpsURLConnection)url.openConnection();
		bodyWritten = false;
		// The connect timeout is passed as stored, while the read timeout is multiplied by 60000,
		// so a read timeout of 3 gives 180000 ms.
		connection.setConnectTimeout(sdsConfig.getTimeout());
		connection.setReadTimeout(60000 * sdsConfig.getReadTimeout());

		connection.setDoInput(true);
		// Output is enabled on every request so that getOutputStream can be called when a body is
		// sent.
		connection.setDoOutput(true);
		connection.setUseCaches(false);
	}

	//################################################################################################################################################

	/**
	 * Gets or refreshes the OAuth token when needed, then opens the request with it, so method and
	 * headers can only be set after this.
	 */
	public void connect(String path) throws Exception
	{
		// A token is fetched when there is none or when it no longer reports itself valid.
		if(authToken == null || !authToken.isValid())
		{
			int http_res = refreshAuthToken();
			// A 200 whose body yields no token still fails, and the SDSException then carries 200.
			if(http_res != 200 || authToken == null)
				throw new SDSException(http_res, "Not Authenticated: The OAuth token request within JAM failed.");
		}
		prepareConnection(path);
		// Set after prepareConnection, since each new connection starts without headers.
		connection.setRequestProperty("Authorization", "Bearer " + authToken.access_token);
	}

	//################################################################################################################################################

	public void disconnect() throws Exception
	{
		connection.disconnect();
	}

	//################################################################################################################################################

	/**
	 * Password grant: the client key and secret as Basic credentials, the user in the form body.
	 */
	public int refreshAuthToken() throws Exception
	{
		authToken = null;
		prepareConnection(SDSConfig.path_oAuth);
		connection.setRequestMethod("POST");
		// key:secret is turned into UTF-8 bytes and then into Base64 text, as Basic authorization
		// takes them.
		connection.setRequestProperty("Authorization", "Basic " + Base64.encode((sdsConfig.getSdsKey() + ":" + sdsConfig.getSdsSecret()).getBytes(StandardCharsets.UTF_8)));
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// URLEncoder escapes each value so that characters such as & or a space cannot split the
		// form; for example, a b becomes a+b.
		String form = "grant_type=password"
				+ "&username=" + URLEncoder.encode(sdsConfig.getSdsUser(), StandardCharsets.UTF_8)
				+ "&password=" + URLEncoder.encode(sdsConfig.getSdsPasswd(), StandardCharsets.UTF_8);
		// The body is written straight to the connection rather than through this class's
		// getOutputStream, so the token request neither dumps its headers nor sets bodyWritten.
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));

		// getResponseCode sends the request. Only a 200 body is parsed, and it is read through
		// getInputStream so that a compressed answer is decoded.
		int http_res = connection.getResponseCode();
		if(http_res == 200)
			authToken = SDSJson.getAccessToken(getInputStream());
		return http_res;
	}

	//################################################################################################################################################

}
//####################################################################################################################################################
