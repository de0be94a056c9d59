/*
 * Keeps the persisted settings for the remote device-management service: an activation flag,
 * provider ids, two timeouts, and three maps that link agent ids to customer ids, customer ids to
 * connector keys, and customer ids to per-customer device tables. The path constants are templates
 * filled by String.format and appended to the server address, as getSDSConnectorUrl does. Lookups
 * return 0 or an empty string when nothing is stored, so a stored 0 looks the same as a missing
 * entry. The scalar getters and setters are synchronized on the config, while the map helpers are
 * not and lock only through each single Hashtable call.
 */
package extensions.hp.sds;

import components.base.config.Config;

import extensions.hp.sds.objects.SHashtable;

import java.util.Hashtable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class SDSConfig extends Config
{
	/**
	 * Reports 0 as the version of this config's stored layout.
	 */
	protected int currentVersion()
	{
		return 0;
	}

	protected boolean sdsActivated = false;
	protected int sequisoftProviderId = 205;
	protected int dealerProviderId = 0;
	protected int timeout = 5000;
	protected int readTimeout = 10;
	
	/**
	 * Agent id to customer id; serialized with the config and read by getSDSCustomerId.
	 */
	@XmlElement
	protected Hashtable<String, Integer> sdsCustomerIds = new Hashtable<String, Integer>();

	/**
	 * Customer id to connector key, filled by addSDSConnectorKey.
	 */
	@XmlElement
	protected Hashtable<Integer, String> sdsConnectorKeys = new Hashtable<Integer, String>();
	
	/**
	 * Customer id to that customer's table of device ids, created on first use by addSDSDeviceId.
	 */
	@XmlElement
	protected Hashtable<Integer, SHashtable> sdsDeviceIds = new Hashtable<Integer, SHashtable>();
	
	// path elements to tailor final url
	protected static final String path_oAuth = "/oauth/v2/token"; 
	protected static final String path_ServiceProviders = "/jetadv/v2/ServiceProviders"; 
	protected static final String path_Customers = "/jetadv/v3/Customers"; 
	protected static final String path_HppUser = "/jetadv/v2/HppUser"; 
	/**
	 * Both %s slots are filled in order, the user name and then the password, straight into the
	 * query string.
	 */
	protected static final String path_DeleteHppUser = "/jetadv/HppUser?userName=%s&password=%s"; 
	protected static final String path_HppApiAccount = "/jetadv/HppApiAccount"; 
	
	/**
	 * Each %s takes the customer id first and then the device id, so String.format(path_Devices,
	 * 12) gives /jetadv/v2/Customers/12/Devices.
	 */
	protected static final String path_Devices = "/jetadv/v2/Customers/%s/Devices"; 
	protected static final String path_RequestDeviceData = "/jetadv/v2/Customers/%s/Devices/%s/Operations/RetrieveDeviceData"; 
	protected static final String path_EventsLogs = "/jetadv/v2/Customers/%s/Devices/%s/EventLogs";
	protected static final String path_RequestEventsLogs = "/jetadv/v2/Customers/%s/Devices/%s/EventLogs/Operations/RetrieveDeviceData"; 
	protected static final String path_RequestConnectorKey = "/jetadv/RegistrationKey"; 
	protected static final String path_Connectors = "/jetadv/v3/Customers/%s/Connectors"; 
	protected static final String path_ConnectorInstaller= "/jetadv/v2/Downloads/JAMC?registrationKey=%s";
	protected static final String path_AutoDiscovery = "/jetadv/v2/Customers/%s/Operations/AutomaticDiscovery";
	/**
	 * String.format fills only the %s slot; the {customerId} text stays as written unless it is
	 * replaced separately.
	 */
	protected static final String path_AutoDiscoveryOperation = "/jetadv/v2/Customers/{customerId}/Operations/AutomaticDiscovery/%s";
	
	protected static final String path_DeviceFirmwareInfo = "/jetadv/v2/Customers/%s/DeviceFirmwareInfo/%s"; 
	protected static final String path_DeviceFirmwareUpdate = "/jetadv/v2/Customers/%s/Devices/%s/Operations/UpdateFirmware"; 
	protected static final String path_DevicePowerCycle = "/jetadv/v2/Customers/%s/Devices/%s/Operations/PowerCycleReset"; 
	protected static final String path_DeviceSupportedFeatures = "/jetadv/v2/Customers/%s/Devices/%s/SupportedFeatures";
	protected static final String path_DeviceActions = "/jetadv/v2/Customers/%s/Devices/%s/Actions";
	
	protected static final String path_CustomerAdminDeviceCrendentials = "/jetadv/v2/Customers/%s/Operations/DeviceCredentials/Admin";
	
	protected static final String path_CheckCustomerDeviceCrendentials = "/jetadv/v2/Customers/%s/DeviceCredentials";
	protected static final String path_AdminDeviceCrendentials = "/jetadv/v2/Customers/%s/Operations/DeviceCredentials/%s/Admin";
	protected static final String path_CheckDeviceCrendentials = "/jetadv/v2/Customers/%s/DeviceCredentials/%s";
	
	protected static final String path_RemoteEWS = "/jetadv/v2/Customers/%s/Devices/%s/EWS";

	// some obfuscated value are needed for SDS
	@XmlTransient
	private String c_sdsServer = "https://jamanagement.eu.api.hp.com";
	@XmlTransient
	private String c_sdsUser = "jOmlUGgaqzszXbK5xnCnhw==";
	@XmlTransient
	private String c_sdsPasswd = "RokYYstP3zh6+1+KKE6yNG==";
	@XmlTransient
	private String c_sdsKey = "L8Bvzif+Rj9QWj4+Th2YmMQd5lcCa6hwo2fHLUEbVeWjZLYARXf9WQ==";
	@XmlTransient
	private String c_sdsSecret = "aWsA+7GI7iNOQXbXZu5KdOPz7EpkDW9McjRlEanIGFNs/Itl2V2ueA==";

	public synchronized boolean isSDSActivated()
	{
		return sdsActivated;
	}
	
	public synchronized void setSDSActivated(boolean activated)
	{
		sdsActivated = activated;
	}
	
	public synchronized int getSequisoftProviderId()
	{
		return sequisoftProviderId;
	}
	
	public synchronized void setSequisoftProviderId(int value)
	{
		sequisoftProviderId = value;
	}
	
	public synchronized int getDealerProviderId()
	{
		return dealerProviderId;
	}
	
	public synchronized void setDealerProviderId(int value)
	{
		dealerProviderId = value;
	}
	
	public synchronized int getTimeout()
	{
		return timeout;
	}
	
	public synchronized void setTimeout(int value)
	{
		timeout = value;
	}
	
	public synchronized int getReadTimeout()
	{
		return readTimeout;
	}
	
	public synchronized void setReadTimeout(int value)
	{
		readTimeout = value;
	}
	
	public synchronized String getSdsServer()
	{
		return c_sdsServer;
	}
	
	/**
	 * Each call passes the stored text through decodePassword from the Config base; the field
	 * itself is never changed.
	 */
	public synchronized String getSdsUser()
	{
		return decodePassword(c_sdsUser);
	}
	
	public synchronized String getSdsPasswd()
	{
		return decodePassword(c_sdsPasswd);
	}
	
	public synchronized String getSdsKey()
	{
		return decodePassword(c_sdsKey);
	}
	
	public synchronized String getSdsSecret()
	{
		return decodePassword(c_sdsSecret);
	}
	
	//
	// store HP Connector key
	//
	public void addSDSConnectorKey(int customerId, String key)
	{
		sdsConnectorKeys.put(customerId, key);
	}

	/**
	 * Falls back to an empty string when no key is stored for this customer.
	 */
	public String getSDSConnectorKey(int customerId)
	{
		String key = "";
		
		if (sdsConnectorKeys.containsKey(customerId))
		{
			key = sdsConnectorKeys.get(customerId);
		}
		
		return key;
	}
	
	/**
	 * Resolves the agent to a customer id first, so an unknown agent maps to customer 0 and gets
	 * whatever key is stored under 0, or an empty string.
	 */
	public String getSDSConnectorKey(String agentId)
	{
			int customerId = getSDSCustomerId(agentId);
			return getSDSConnectorKey(customerId);
	}
	
	public String getSDSConnectorUrl(String agentId, String connectorKey)
	{
		// Fills the connector key into the installer template and prepends the server; for
		// example, key abc gives the server followed by
		// /jetadv/v2/Downloads/JAMC?registrationKey=abc.
		return getSdsServer()+String.format(path_ConnectorInstaller, connectorKey);
	}
	
	//
	// store HP add each agentId, CustomerId couple
	//
	public void addSDSCustomerId(String agentId, int customerId)
	{
		// A second call for the same agent replaces the earlier customer id; Hashtable rejects a
		// null agent id with NullPointerException.
		sdsCustomerIds.put(agentId, customerId);
	}

	public int getSDSCustomerId(String agentId)
	{
		int id = 0;
		
		// The containsKey check avoids unboxing a missing entry into int.
		if (sdsCustomerIds.containsKey(agentId))
		{
			id = sdsCustomerIds.get(agentId);
		}
				
		return id;
	}
	
	public void removeSDSCustomerId(String agentId)
	{
		sdsCustomerIds.remove(agentId);
	}
	
	//
	// store HP device id
	//
	public void cleanSDSDeviceIds(int customerId)
	{
		// Only a customer that already has a device table gets a fresh empty one; an unknown
		// customer is left with no entry at all.
		SHashtable customer = sdsDeviceIds.get(customerId);
		
		if (customer != null)
		{
			customer = new SHashtable();
			sdsDeviceIds.put(customerId, customer);
		}
	}
	
	public void removeSDSDeviceId(int customerId, String deviceId)
	{
		SHashtable customer = sdsDeviceIds.get(customerId);
		
		if (customer != null)
		{
			// Does nothing when the customer has no device table.
			customer.deviceHash.remove(deviceId);
		}
	}
	
	public void addSDSDeviceId(int customerId, String deviceId, int sdsDeviceId)
	{
		SHashtable customer = sdsDeviceIds.get(customerId);
		
		// The device table is created lazily the first time a device is added for this customer.
		if (customer == null)
		{
			customer = new SHashtable();
			sdsDeviceIds.put(customerId, customer);
		}
		// Overwrites any earlier mapping for the same device id.
		customer.deviceHash.put(deviceId, sdsDeviceId);
	}
	
	public int getSDSDeviceId(int customerId, String deviceId)
	{
		int id = 0;
		
		SHashtable customer = sdsDeviceIds.get(customerId);
		
		// Returns 0 when either the customer or the device is unknown.
		if (customer != null)
		{
			if (customer.deviceHash.containsKey(deviceId))
			{
				id = customer.deviceHash.get(deviceId);
			}
		}
				
		return id;
	}
}
