/*
 * Issues ERS web requests over an ERSConnection and offers debug dumps of request headers,
 * response headers and response bodies. getDeviceStatusURL first calls connection.connect, which
 * handles the bearer token and opens the HTTPS connection. It then sets the method and headers,
 * reads the status code and turns a 200 body into a DeviceStatusPageURL, while every other code
 * becomes an exception. When the static dumpRequests flag is on, headers and body are printed, and
 * the body is read once into a string and parsed from that string, because the response stream can
 * only be consumed once.
 */
package extensions.epson.ers;

import components.base.utils.FileUtils;

import extensions.epson.ers.objects.DeviceStatusPageURL;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

//####################################################################################################################################################
public class ERSApi
{
	/**
	 * Global switch read by this class and by ERSConnection; when true, requests and responses are
	 * dumped and response bodies are parsed from the dumped text.
	 */
	public static boolean dumpRequests = false;

	/**
	 * Copies the whole response body through FileUtils.rewrite into a string, then prints and
	 * returns it; the connection's input stream is used up afterwards, so callers must parse the
	 * returned string rather than read the stream again.
	 */
	public static String dumpResponsePayload(ERSConnection connection) throws IOException {
		System.out.println("Dumping Response Body...\n");
		StringWriter sw = new StringWriter(); 
		FileUtils.rewrite(connection.getInputStream(), sw, null);
		System.out.println(sw.toString());
		return sw.toString();
	}
	
	//################################################################################################################################################

	public static void dumpRequestPayload(String payload) throws IOException {
		System.out.println("Dumping Request Body...\n");
		System.out.println(payload);
	}

	//################################################################################################################################################
	public static String dumpResponseHeaders(ERSConnection connection, boolean stdOut) {
		// The returned text starts with the target line and has one "Key : ... ,Value : ..." line
		// per header; stdOut only decides whether each piece is also printed, and the returned
		// text is the same either way.
		String dump = "";
		//get all headers
		Map<String, List<String>> map = connection.getHeaderFields();
		if(stdOut)
			System.out.println("Dumping Response Headers...\n");

		if(stdOut)
			System.out.println(connection.getTargetAndMethod());
		dump += connection.getTargetAndMethod() + "\n";
		// In the HttpURLConnection header map the status line appears under a null key, so the
		// dump contains one "Key : null" line.
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			if(stdOut)
				System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
			dump += "Key : " + entry.getKey() + " ,Value : " + entry.getValue()+ "\n";
		}
		
		return dump;
	}

	//################################################################################################################################################
	public static String dumpRequestHeaders(ERSConnection connection, boolean stdOut) {
		// Same layout as dumpResponseHeaders, but over the request properties set so far;
		// HttpURLConnection.getRequestProperties throws IllegalStateException once connected, so
		// this must run before getResponse.
		String dump = "";
		//get all headers
		Map<String, List<String>> map = connection.getRequestProperties();
		if(stdOut)
			System.out.println("Dumping Request Headers...\n");

		if(stdOut)
			System.out.println(connection.getTargetAndMethod());
		dump +=  connection.getTargetAndMethod() + "\n";
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			if(stdOut)
				System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
			dump += "Key : " + entry.getKey() + " ,Value : " + entry.getValue()+ "\n";
		}
		
		return dump;
	}
	
	//################################################################################################################################################
	public static DeviceStatusPageURL getDeviceStatusURL(ERSConnection connection, String customerId, String deviceSerial) throws Exception
	{
		DeviceStatusPageURL result = null;

		// Serial number fills the first placeholder and customer id the second, e.g. "X1" and "C2"
		// give "/page/device?serial_number=X1&customer_id=C2".
		String requstUrl = String.format(ERSConfig.path_deviceStatusUrl, deviceSerial, customerId);
		// Must come first: connect obtains or renews the token, opens a fresh HttpsURLConnection
		// and sets its Authorization header, and the setters below act on that new connection.
		connection.connect(requstUrl);
		//build the request
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");

		//dump out debug output
		if(ERSApi.dumpRequests)
		{
			// Only while dumping, the token is copied into an extra header that is sent with the
			// request, so that it shows in the header dump.
			connection.setRequestProperty("Authorization_dump", "Bearer " + connection.authToken.access_token);
			ERSApi.dumpRequestHeaders(connection, true);
		}

		//process the response
		int http_res = connection.getResponse();
		switch(http_res)
		{
			case 200: {
				if(ERSApi.dumpRequests)
				{
					ERSApi.dumpResponseHeaders(connection, true);
					String res = ERSApi.dumpResponsePayload(connection);
					// Parsed from the dumped string because the dump has already consumed the
					// response stream.
					result = ERSJson.fromJSON(res, DeviceStatusPageURL.class); 
				}
				else {
					result = ERSJson.fromJSONStream(connection.getInputStream(), DeviceStatusPageURL.class);
				}
			} break;
			// A 403 raises the ERSDeviceNotFound subtype so callers can catch it apart from other
			// ERS errors.
			case 403: 
				throw new ERSDeviceNotFound(403, "Forbidden\r\n\r\nYou don’t have a permission to access the specified device or ERS\r\ndoesn’t have the device."); 
			case 401: throw new ERSException(401, "Authorization Failure. Unauthorized or Access Token Expired."); 
			// A 503 is reported with code 500 in the exception message.
			case 503: 
				throw new ERSException(500, "Service Unavailable"); 
			// Any other status, including other 2xx codes, ends in an exception carrying that
			// code.
			default: throw new ERSException(http_res, "The getDeviceEvents request received an invalid/unknown result code: " + http_res + " from the ERS API Server.");
		}
		// Stays null only if a 200 body deserializes to null.
		return result;
	}
		
	//################################################################################################################################################

}
//####################################################################################################################################################
