package extensions.hp.sds;

import components.base.utils.FileUtils;

import extensions.hp.sds.objects.ActionsFrame;
import extensions.hp.sds.objects.Connector;
import extensions.hp.sds.objects.CredentialStatus;
import extensions.hp.sds.objects.Customer;
import extensions.hp.sds.objects.Device;
import extensions.hp.sds.objects.DeviceList;
import extensions.hp.sds.objects.EventLog;
import extensions.hp.sds.objects.FirmwareInfoFrame;
import extensions.hp.sds.objects.OperationStatus;
import extensions.hp.sds.objects.RegistrationKey;
import extensions.hp.sds.objects.ServiceProvider;
import extensions.hp.sds.objects.SupportedFeatures;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class implementing an API to HP SDS.
 * 
 */
public class SDSApi {
	/**
	 * Switch for the dump helpers below: while it is on, SDSConnection.getResponse prints the
	 * request and response headers of each call.
	 */
	static public boolean dumpRequests = false;

	/** http flag for SDS Action execution */
	final static public int SDS_FLAG_ACTION = 1 << 8;

	/**
	 * The pattern is precise to the minute and ends in a zone offset. For example, 14:05 in a
	 * UTC+1 zone becomes "...T14:05+01", and any seconds are dropped from the startDate query.
	 * SimpleDateFormat is not thread-safe, so each thread formats with its own instance.
	 */
	private static ThreadLocal<SimpleDateFormat> xmlDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd'T'HH:mmX"));

	/* Allow the 'PATCH' method used by updateCustomer */
    static {
        HTTPMethodsExt.allowMethods("PATCH");
    }
    
	/**
	 * Get the available list of ServiceProviders and respective details.
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @return {@link ServiceProvider} List
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static List<ServiceProvider> getServiceProviders(SDSConnection connection) throws Exception {
		SDSResult<ServiceProvider> result = null;   
		
		connection.connect(SDSConfig.path_ServiceProviders);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		// Gzip and deflate are offered, so the connection must decode compressed bodies before
		// they reach the JSON parser.
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");

		// getResponse is called only after the method and all headers have been set.
		int http_res = connection.getResponse();
		
		// Each call expects one exact success code. Every other code becomes an SDSException
		// carrying that code, so callers can branch on it.
		switch (http_res) {
			case 200:
				// The response is parsed into a paged wrapper, and only its Results list is
				// returned; the count fields are dropped.
				result = SDSJson.fromJSONStream(connection.getInputStream(), SDSResult.class, ServiceProvider.class);
				return result.Results;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 409:
				throw new SDSException(409, "Resource Already Exists (Duplicate service provider name)");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getServiceProviders request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Create ServiceProvider and respective details.
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param provider {@link ServiceProvider} instance with the details to create the provider.
	 * @return {@link ServiceProvider} instance of the created provider.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static ServiceProvider createServiceProvider(SDSConnection connection, ServiceProvider provider) throws Exception {
		ServiceProvider result = null;   
		
		connection.connect(SDSConfig.path_ServiceProviders);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");
		
		// Service providers use a dedicated serializer, not the generic toJSON used for customers.
		String json = SDSJson.fromServiceProvider(provider);

		// The header must be set before the body is written, because headers cannot change once
		// the output stream is in use.
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		// The body is sent as UTF-8, the charset of JSON.
		connection.getOutputStream().write(body);

		int http_res = connection.getResponse();
		
		switch (http_res) {
			case 201:
				// Only 201 Created counts as success for this POST; a 200 would fall to the
				// default branch and throw.
				result = SDSJson.fromJSONStream(connection.getInputStream(), ServiceProvider.class);
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 409:
				throw new SDSException(409, "Resource Already Exists (Duplicate service provider name)");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The createServiceProvider request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Create a Customer instance (create an account on the service)
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customer {@link Customer} instance with the details to create the customer account.
	 * @return {@link Customer} instance of the created customer.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static Customer createCustomer(SDSConnection connection, Customer customer) throws Exception {
		Customer result = null;   
		
		connection.connect(SDSConfig.path_Customers);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");

		String json = SDSJson.toJSON(customer);

		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		connection.getOutputStream().write(body);

		int http_res = connection.getResponse();

		switch (http_res) {
			case 201:
				result = SDSJson.fromJSONStream(connection.getInputStream(), Customer.class);
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The createCustomer request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Get the available list of Customers and respective details.
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @return {@link Customer} List
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static List<Customer> getCustomers(SDSConnection connection) throws Exception {
		SDSResult<Customer> result = null;   
		
		connection.connect(SDSConfig.path_Customers);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");

		int http_res = connection.getResponse();

		switch (http_res) {
			case 200:
				// Only the Results page is returned, so any paging totals the server sends are
				// lost here.
				result = SDSJson.fromJSONStream(connection.getInputStream(), SDSResult.class, Customer.class);
				return result.Results;
			case 400:
				// The 400 text mentions offset and limit, but this call sends neither.
				throw new SDSException(400, "Bad Request: Either offset or limit was requested but not both.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getCustomers request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Requests the Customer to be deleted
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId ID of customer to delete.
	 * @return boolean true if success. 
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static boolean deleteCustomer(SDSConnection connection, int customerId) throws Exception {
		// The ID is put straight into the path.
		connection.connect(SDSConfig.path_Customers + "/" + customerId);
		connection.setRequestMethod("DELETE");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");

		int http_res = connection.getResponse();

		switch (http_res) {
			// Only 204 is success. A 200 would go to the default branch and throw.
			case 204:
				return true;
			case 400:
				throw new SDSException(400, "Bad Request: Either offset or limit was requested but not both.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The deleteCustomers request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Get the details of the customer.
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId ID of customer to get.
	 * @return {@link Customer} details. 
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static Customer getCustomer(SDSConnection connection, int customerId) throws Exception {
		Customer result = null;   
		
		connection.connect(SDSConfig.path_Customers + "/" + customerId);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");

		int http_res = connection.getResponse();

		switch (http_res) {
			case 200:
				result = SDSJson.fromJSONStream(connection.getInputStream(), Customer.class);
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Either offset or limit was requested but not both.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getCustomer request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Update the Customer instance (update an existing account on the service)
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customer {@link Customer} instance with the updated details to change the customer account.
	 * @return boolean true if success.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static boolean updateCustomer(SDSConnection connection, Customer customer) throws Exception {
		// customer.Id picks the target record, and the same object is also sent as the PATCH body.
		connection.connect(SDSConfig.path_Customers + "/" + customer.Id);
		// PATCH works only because the static block above enabled it.
		connection.setRequestMethod("PATCH");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");

		String json = SDSJson.toJSON(customer);

		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		connection.getOutputStream().write(body);

		int http_res = connection.getResponse();

		switch (http_res) {
			// Success is 204 No Content, so there is nothing to read from the response.
			case 204:
				return true;
			case 400:
				throw new SDSException(400, "Bad Request: Either offset or limit was requested but not both.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The updateCustomer request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Returns detailed information about the Customer's associated devices.
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId ID of customer to get device list from.
	 * @return {@link DeviceList} with {@link Device}s
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static DeviceList getDevices(SDSConnection connection, int customerId) throws Exception {
		SDSResult<Device> result = null;   
		
		// %s formats the int IDs in plain decimal, e.g. 42 becomes "/Customers/42/Devices".
		connection.connect(String.format(SDSConfig.path_Devices, customerId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
		
		switch (http_res) {
			case 200:
				result = SDSJson.fromJSONStream(connection.getInputStream(), SDSResult.class, Device.class);
				// Devices are copied into a DeviceList rather than returning the raw Results list.
				DeviceList resList = new DeviceList();
				// When TotalCount is 0 the Results field is never read, so an empty DeviceList
				// comes back instead of an error.
				if (result.TotalCount>0)
					resList.addAll(result.Results);
				return resList;
			case 400:
				throw new SDSException(400, "Bad Request: Either offset or limit was requested but not both.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getDevices request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * For a given customerId and deviceId, this call will return the most recent events.
	 * 
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId ID of customer owning the device.
	 * @param deviceId ID of the specific customer device to get events from
	 * @param startDate start date to get event log from, or null
	 * @return {@link EventLog} list 
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static EventLog getDeviceEvents(SDSConnection connection, int customerId, int deviceId, Date startDate) throws Exception {
		EventLog result = null;
		
		String requstUrl = String.format(SDSConfig.path_EventsLogs, customerId, deviceId);
		// A null startDate sends no query parameter, leaving the server to choose which events are
		// "most recent". The date is URL-encoded, so the '+' of an offset is not read as a space.
		if (startDate!=null)
			requstUrl+="?startDate="+URLEncoder.encode(xmlDateFormat.get().format(startDate), StandardCharsets.UTF_8);
		connection.connect(requstUrl);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
		
		
		
		switch (http_res) {
			case 200:
				result = SDSJson.fromJSONStream(connection.getInputStream(), EventLog.class);
				return result;
			// A 204 is thrown even though the server treats it as success. It means the IDs are
			// known but the device is not yet stored, so callers must catch SDSException with code
			// 204 and may retry later.
			case 204:
				throw new SDSException(204, "Success. The Customer ID and Device ID are recognized by the authentication service but the device does not exist in the database. It may take upto 24 hours for the device to appear.");
			case 400:
				throw new SDSException(400, "Failure. The Customer ID or Device ID is invalid.");
			case 401:
				throw new SDSException(401, "Failure. Authorization was denied or bad credentials.");
			case 403:
				throw new SDSException(403, "This can occur if the service provider is not authorized to access the endpoint or if Genuine HP cartridges are not installed on the queried device.");
			case 404:
				throw new SDSException(404, "Failure. The Customer ID or DeviceID was not found in the database.");
			case 405:
				throw new SDSException(405, "Failure. A method other than GET was used.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getDeviceEvents request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}	

	/**
	 * For a given customerId and deviceId, this call will return the features supported by the device.
	 * 
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId
	 * @param deviceId
	 * @return {@link SupportedFeatures}
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static SupportedFeatures getDeviceSupportedFeatures(SDSConnection connection, int customerId, int deviceId) throws Exception {
		SupportedFeatures result = null;
		
		connection.connect(String.format(SDSConfig.path_DeviceSupportedFeatures, customerId, deviceId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
		
		
		
		switch (http_res) {
			case 200:
				result = SDSJson.fromJSONStream(connection.getInputStream(), SupportedFeatures.class);
				return result;
			// Same 204 handling as getDeviceEvents: the device is known but not stored yet, and
			// this is reported as an exception.
			case 204:
				throw new SDSException(204, "Success. The Customer ID and Device ID are recognized by the authentication service but the device does not exist in the database. It may take upto 24 hours for the device to appear.");
			case 400:
				throw new SDSException(400, "Failure. The Customer ID or Device ID is invalid.");
			case 401:
				throw new SDSException(401, "Failure. Authorization was denied or bad credentials.");
			case 403:
				throw new SDSException(403, "The Authorization header is missing or invalid.");
			case 404:
				throw new SDSException(404, "Failure. The Customer ID or DeviceID was not found in the database.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getDeviceSupportedFeatures request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}	

	/**
	 * Allow a customer to obtain their unique registration key.
	 * 
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId
	 * @return {@link RegistrationKey}
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static RegistrationKey getRegistrationKey(SDSConnection connection, int customerId) throws Exception {
		// The request body is a RegistrationKey object carrying only the customer ID. The object
		// is then replaced by the server's 201 response.
		RegistrationKey result = new RegistrationKey();
		result.CustomerId = customerId;
		
		// The endpoint has no version segment and no customer in the path; the customer is
		// identified only by the JSON body.
		connection.connect(SDSConfig.path_RequestConnectorKey);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			
	    
		String json = SDSJson.toJSON(result);

		connection.setRequestProperty("Content-Length", String.valueOf(json.length()));
		connection.getOutputStream().write(json.getBytes());

		int http_res = connection.getResponse();
		
		switch (http_res) {
			case 201:
				result = SDSJson.fromJSONStream(connection.getInputStream(), RegistrationKey.class);
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getRegistrationKey request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}	

	/**
	 * This API returns a list of Connectors associated with that customer ID.
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId
	 * @return {@link Connector} list
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static List<Connector> getConnectors(SDSConnection connection, int customerId) throws Exception {
		SDSResult<Connector> result = null;   
		
		connection.connect(String.format(SDSConfig.path_Connectors, customerId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");

		int http_res = connection.getResponse();

		switch (http_res) {
			case 200:
				// Returns the wrapper's Results directly, with no TotalCount check as in
				// getDevices.
				result = SDSJson.fromJSONStream(connection.getInputStream(), SDSResult.class, Connector.class);
				return result.Results;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation");
			case 404:
				throw new SDSException(404, "Resource Not Found: The Customer ID could not be found");
			case 409:
				throw new SDSException(409, "Resource Already Exists (Duplicate service provider name)");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getConnectors request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * For a given customerId and deviceId, this call will return information about the firmware of the device.
	 * 
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId
	 * @param deviceId
	 * @return {@link FirmwareInfoFrame}
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static FirmwareInfoFrame getDeviceFirmwareInfo(SDSConnection connection, int customerId, int deviceId) throws Exception {
		FirmwareInfoFrame result = null;
		
		connection.connect(String.format(SDSConfig.path_DeviceFirmwareInfo, customerId, deviceId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
		
		switch (http_res) {
			case 200:
				result = SDSJson.fromJSONStream(connection.getInputStream(), FirmwareInfoFrame.class);
				return result;
			// 204 is raised as an exception: the device is known but has no record yet.
			case 204:
				throw new SDSException(204, "Success. The Customer ID and Device ID are recognized by the authentication service but the device does not exist in the database. It may take upto 24 hours for the device to appear.");
			case 400:
				throw new SDSException(400, "Failure. The Customer ID or Device ID is invalid.");
			case 401:
				throw new SDSException(401, "Failure. Authorization was denied or bad credentials.");
			case 403:
				throw new SDSException(403, "This can occur if the service provider is not authorized to access the endpoint or if Genuine HP cartridges are not installed on the queried device.");
			case 404:
				throw new SDSException(404, "Failure. The Customer ID or DeviceID was not found in the database.");
			case 405:
				throw new SDSException(405, "Failure. A method other than GET was used.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getDeviceFirmwareInfo request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}	

	/**
	 * 	For a given customerId and deviceId, this call will return the actions that can be sent to the device.
	 * 
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId
	 * @param deviceId
	 * @return {@link ActionsFrame}
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static ActionsFrame getDeviceActions(SDSConnection connection, int customerId, int deviceId) throws Exception {
		ActionsFrame result = null;
		
		connection.connect(String.format(SDSConfig.path_DeviceActions, customerId, deviceId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
		
		switch (http_res) {
			case 200:
				result = SDSJson.fromJSONStream(connection.getInputStream(), ActionsFrame.class);
				return result;
			// 204 is raised as an exception: the device is known but has no record yet.
			case 204:
				throw new SDSException(204, "Success. The Customer ID and Device ID are recognized by the authentication service but the device does not exist in the database. It may take upto 24 hours for the device to appear.");
			case 400:
				throw new SDSException(400, "Failure. The Customer ID or Device ID is invalid.");
			case 401:
				throw new SDSException(401, "Failure. Authorization was denied or bad credentials.");
			case 403:
				throw new SDSException(403, "This can occur if the service provider is not authorized to access the endpoint or if Genuine HP cartridges are not installed on the queried device.");
			case 404:
				throw new SDSException(404, "Failure. The Customer ID or DeviceID was not found in the database.");
			case 405:
				throw new SDSException(405, "Failure. A method other than GET was used.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getDeviceActions request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}
	
	/**
	 * This API initiates a power cycle reset request of the device with that deviceId.
	 * 
	 * @param connection
	 * @param customerId
	 * @param deviceId
	 * @return The operation status link.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String powerCycleDevice(SDSConnection connection, int customerId, int deviceId) throws Exception {
		String result = null;
		
		connection.connect(String.format(SDSConfig.path_DevicePowerCycle, customerId, deviceId));
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");		

		// The operation takes no parameters, but a body is still sent as an empty JSON object "{}"
		// of length 2.
		String json = "{}";

		connection.setRequestProperty("Content-Length", String.valueOf(json.length()));
		connection.getOutputStream().write(json.getBytes());

		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 201:
				// On 201, only the status URL is pulled from the body. Pass it to getStatusResult
				// to follow the operation.
				result = SDSJson.getStatusUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The powerCycleDevice request received an invalid/unknown result: " + http_res + " code from the SDS Server.");
		}        
	}

	/**
	 * This API initiates an automatic discovery process for a customer.
	 * 
	 * @param connection
	 * @param customerId
	 * @return The operation status link.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String autoDiscoverDevices(SDSConnection connection, int customerId) throws Exception {
		String result = null;
		
		connection.connect(String.format(SDSConfig.path_AutoDiscovery, customerId));
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			
		
		// The body is an empty "{}", as in powerCycleDevice.
		String json = "{}";

		connection.setRequestProperty("Content-Length", String.valueOf(json.length()));
		connection.getOutputStream().write(json.getBytes());


		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 201:
				// The returned status URL is the only handle on the discovery job.
				result = SDSJson.getStatusUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The autoDiscoverDevices request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * This API requests the installation of the given firmware version on the device.
	 * 
	 * @param connection
	 * @param customerId
	 * @param deviceId
	 * @param firmwareVersion
	 * @return The operation status link.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String intallDeviceFirmware(SDSConnection connection, int customerId, int deviceId, String firmwareVersion) throws Exception {
		String result = null;
		
		connection.connect(String.format(SDSConfig.path_DeviceFirmwareUpdate, customerId, deviceId));
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			
		
		// The version string goes only into the JSON body; the path names just the customer and
		// device.
		String json = SDSJson.buildFirmwareVersion(firmwareVersion);

		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		connection.getOutputStream().write(body);


		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 201:
				// The 201 answer holds the status URL for the firmware job, which can be polled
				// with getStatusResult.
				result = SDSJson.getStatusUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation, or Genuine HP cartridges not installed.");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The intallDeviceFirmware request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * This API sets customer-level device credentials (user name and password).
	 * 
	 * @param connection
	 * @param customerId
	 * @param user
	 * @param password
	 * @return The operation status link.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String setCustomerDeviceCredentials(SDSConnection connection, int customerId, String user, String password) throws Exception {
		String result = null;
		
		// Customer-level credentials go under Operations/DeviceCredentials/Admin. The status check
		// reads a different path that has no Operations segment.
		connection.connect(String.format(SDSConfig.path_CustomerAdminDeviceCrendentials, customerId));
		// PUT sets or replaces the credentials, and the server answers 201 with a status URL.
		connection.setRequestMethod("PUT");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			
		
		// The user name and password travel in the request body; they are never placed in the URL.
		String json = SDSJson.buildCredentials(user, password);

		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		connection.getOutputStream().write(body);


		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 201:
				result = SDSJson.getStatusUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation.");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The setCustomerDeviceCredentials request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * This API is used to return the credential status for that customer ID (presence of customer-level device credentials).
	 * 
	 * @param connection
	 * @param customerId
	 * @return CredentialStatus
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static CredentialStatus getCustomerDeviceCredentials(SDSConnection connection, int customerId) throws Exception {
		CredentialStatus result = null;
		
		// This read path omits Operations and Admin, unlike the set and delete calls for the same
		// credentials.
		connection.connect(String.format(SDSConfig.path_CheckCustomerDeviceCrendentials, customerId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 200:
				// The body is parsed by a dedicated helper instead of fromJSONStream.
				result = SDSJson.getDeviceCredentialStatus(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getCustomerDeviceCredentials request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Deletes customer-level device credentials.
	 * 
	 * @param connection
	 * @param customerId
	 * @return The operation status link.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String deleteCustomerDeviceCredentials(SDSConnection connection, int customerId) throws Exception {
		String result = null;
		
		connection.connect(String.format(SDSConfig.path_CustomerAdminDeviceCrendentials, customerId));
		// A DELETE is sent here with a "{}" body.
		connection.setRequestMethod("DELETE");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			
		
		String json = "{}";

		connection.setRequestProperty("Content-Length", String.valueOf(json.length()));
		connection.getOutputStream().write(json.getBytes());


		int http_res = connection.getResponse();
			
		switch (http_res) {
			// Deletion is asynchronous: 201 returns a status URL rather than a 204.
			case 201:
				result = SDSJson.getStatusUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The deleteCustomerDeviceCredentials request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * This API sets device-level credentials (user name and password).
	 * 
	 * @param connection
	 * @param customerId
	 * @param deviceId
	 * @param user
	 * @param password
	 * @return The operation status link.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String setDeviceCredentials(SDSConnection connection, int customerId, int deviceId, String user, String password) throws Exception {
		String result = null;
		
		// The device ID sits between DeviceCredentials and Admin, unlike the customer-level path.
		connection.connect(String.format(SDSConfig.path_AdminDeviceCrendentials, customerId, deviceId));
		connection.setRequestMethod("PUT");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			
		
		String json = SDSJson.buildCredentials(user, password);

		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		connection.getOutputStream().write(body);


		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 201:
				result = SDSJson.getStatusUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation.");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The setDeviceCredentials request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * This API is used to return the credential status for that device.
	 * 
	 * 
	 * @param connection
	 * @param customerId
	 * @param deviceId
	 * @return CredentialStatus
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static CredentialStatus getDeviceCredentials(SDSConnection connection, int customerId, int deviceId) throws Exception {
		CredentialStatus result = null;
		
		// Device-level read path: DeviceCredentials/{deviceId}, without Operations or Admin.
		connection.connect(String.format(SDSConfig.path_CheckDeviceCrendentials, customerId, deviceId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 200:
				result = SDSJson.getDeviceCredentialStatus(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getDeviceCredentials request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Deletes device-level credentials.
	 * 
	 * @param connection
	 * @param customerId
	 * @param deviceId
	 * @return The operation status link.
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String deleteDeviceCredentials(SDSConnection connection, int customerId, int deviceId) throws Exception {
		String result = null;
		
		// Same path as setDeviceCredentials, with DELETE instead of PUT.
		connection.connect(String.format(SDSConfig.path_AdminDeviceCrendentials, customerId, deviceId));
		connection.setRequestMethod("DELETE");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			
		
		// A DELETE is sent here with a "{}" body.
		String json = "{}";

		connection.setRequestProperty("Content-Length", String.valueOf(json.length()));
		connection.getOutputStream().write(json.getBytes());


		int http_res = connection.getResponse();
			
		switch (http_res) {
			case 201:
				// 201 returns a status URL to follow the removal.
				result = SDSJson.getStatusUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The deleteDeviceCredentials request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * The method returns a http URL for an HP printer web page via Remote EWS.
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param customerId ID of customer owning the device.
	 * @param deviceId ID of the specific customer device
	 * 
	 * @return String Representing the URL
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static String getRemoteEWSUrl(SDSConnection connection, int customerId, int deviceId) throws Exception {
		String result = null;
		
		// The EWS link is created on request, and only 200 carries it.
		connection.connect(String.format(SDSConfig.path_RemoteEWS, customerId, deviceId));
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		connection.setRequestProperty("Accept", "*/*");			

		int http_res = connection.getResponse();
		
				
		switch (http_res) {
			case 200:
				// Only the URL string is taken out of the response body.
				result = SDSJson.getEWSUrl(connection.getInputStream());
				return result;
			case 400:
				throw new SDSException(400, "Authentication failed because of provided parameters.");
			// There is no 401 case, so a 401 falls to the default branch.
			case 403:
				throw new SDSException(403, "Unauthorized can result for the following reasons");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Unexpected error while attempting to create link.");
			default:
				throw new SDSException(http_res, "The getRemoteEWSUrl request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
	}

	/**
	 * Gets the status of a request (Server-side operation) from the status url returned by
	 * operations answering '201 Created'.
	 * When waiting, the status is polled every 5 seconds until it is no longer "InProgress".
	 * 
	 * @param connection {@link SDSConnection} to use.
	 * @param url Url to the operation status given by the sds api.
	 * @param waitFinished True if it needs to wait for a "not InProgress" response.
	 * 
	 * @return {@link OperationStatus}
	 * 
	 * @throws IOException If an error in the communication with SDS has occurred.
	 * @throws SDSException If the SDS request result code is not expected.
	 */
	public static OperationStatus getStatusResult(SDSConnection connection, String url, boolean waitFinished) throws Exception {
		// Polls one operation status URL. With waitFinished false, exactly one request is made.
		// Otherwise it repeats until the status is no longer "InProgress", with no cap on the
		// number of polls.
		boolean finished = false;
		// The first status request is always sent, whatever waitFinished says.
		OperationStatus result = getStatusResult(connection, url);        //first request
		// A null status skips the wait loop entirely and is returned as is.
		if (result != null) {
			// The comparison ignores case, so "inprogress" also counts as still running.
			if (!result.Result.equalsIgnoreCase("InProgress"))
				finished = true;
	        
			//wait loop
			while (waitFinished && !finished) {
				// Fixed 5000 ms gap between polls. A job that runs 60 seconds costs about 12 extra
				// requests.
				Thread.sleep(5000);
	            result = getStatusResult(connection, url);    //subsequent requests
	            // A null response ends the loop, so a null return means no status was obtained,
	            // not that the operation succeeded.
	            if (result != null) {
	                if (!result.Result.equalsIgnoreCase("InProgress"))
	                	finished = true;
	            }
	            else
	            	finished = true;
			}
		}
		
        // This holds the last status seen. When waiting, that is the first status that was not
        // "InProgress".
        return result;
	}
	
    /**
     * Single GET against a status URL taken from an earlier 201 response. Only 200 yields a value;
     * every other code throws.
     */
    private static OperationStatus getStatusResult(SDSConnection connection, String url) throws Exception {
    	OperationStatus result = null;
    	
    	// The URL is passed through String.format, so a '%' in it is read as a format specifier.
    	connection.connect(String.format(url));
    	connection.setRequestMethod("GET");
    	connection.setRequestProperty("Content-Type", "application/json");
    	connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
    	connection.setRequestProperty("Accept", "*/*");

    	int http_res = connection.getResponse();
    	
    	switch (http_res) {
			case 200:
				result = SDSJson.fromJSONStream(connection.getInputStream(), OperationStatus.class);
				return result;
			case 400:
				throw new SDSException(400, "Bad Request: Invalid or incomplete data was supplied to the API.");
			case 401:
				throw new SDSException(401, "Not Authenticated: Authentication within JAM failed (invalid user).");
			case 403:
				throw new SDSException(403, "Unauthorized: User is not authorized to perform the operation.");
			case 404:
				throw new SDSException(404, "Not Found: Invalid Customer ID or Device ID, or feature is not enabled.");
			case 500:
				throw new SDSException(500, "Internal Error: An issue not listed in the other response messages has caused an error.");
			default:
				throw new SDSException(http_res, "The getStatusResult request received an invalid/unknown result code: " + http_res + " from the SDS Server.");
		}        
    }    
    
	/**
	 * This prints to standard output, not to a logger.
	 */
	public static void dumpPayload(SDSConnection connection) throws IOException {
		System.out.println("Printing Response Payload...\n");		
		StringWriter sw = new StringWriter();
		// Reading the payload consumes the input stream, so it cannot be parsed again afterwards.
		FileUtils.rewrite(connection.getInputStream(), sw);
		System.out.println(sw.toString());
	}
	
	public static void dumpResponseHeaders(SDSConnection connection) {
	    // These are the headers of the response already received on this connection.
	    Map<String,List<String>> map = connection.getHeaderFields(); 

	    System.out.println("Printing Response Header...\n");
	    for (Map.Entry<String,List<String>> entry : map.entrySet()) {
	        System.out.println(
	            "Key : " + entry.getKey() + 
	            " ,Value : " + entry.getValue());
	    }
	}
	
	public static void dumpRequestHeaders(SDSConnection connection) {
	    // These are the request headers set so far on this connection.
	    Map<String,List<String>> map = connection.getRequestProperties(); 

	    System.out.println("Printing Request Header...\n");
	    for (Map.Entry<String,List<String>> entry : map.entrySet()) {
	        System.out.println(
	            "Key : " + entry.getKey() + 
	            " ,Value : " + entry.getValue());
	    }
	}
	
}
