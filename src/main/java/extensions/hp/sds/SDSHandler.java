/*
 * Thin, single-instance facade over SDSApi, sharing one SDSConfig across all threads. Each call
 * takes the calling thread's own SDSConnection from a thread-local pool, creating one on first
 * use, and passes it to SDSApi together with ids resolved from the config. Setup must run in
 * order: initDealerSDS finds or creates the dealer provider and stores its id, then
 * initCustomerSDS(String) needs that id and finds or creates the agent's customer, caching the
 * agent-to-customer id. The agent-based device methods then read customer and device ids from the
 * config and throw SDSException 101 or 102 when an id is 0, before any API call is made. When the
 * pool hands back a removed connection, a listener disconnects it.
 */
package extensions.hp.sds;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.log.LogManager;
import components.base.utils.CleanableThreadLocal;
import components.base.utils.StringUtils;

import extensions.hp.sds.objects.ActionsFrame;
import extensions.hp.sds.objects.Connector;
import extensions.hp.sds.objects.CredentialStatus;
import extensions.hp.sds.objects.Customer;
import extensions.hp.sds.objects.DeviceList;
import extensions.hp.sds.objects.EventLog;
import extensions.hp.sds.objects.FirmwareInfoFrame;
import extensions.hp.sds.objects.OperationStatus;
import extensions.hp.sds.objects.RegistrationKey;
import extensions.hp.sds.objects.ServiceProvider;
import extensions.hp.sds.objects.SupportedFeatures;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class SDSHandler {
	/**
	 * Shared by every thread and changed by findProvider, initDealerSDS, initCustomerSDS and
	 * getConnectorKey. It holds the provider ids and the agent, device and connector-key lookups
	 * that the agent-based methods depend on.
	 */
	private SDSConfig			sdsConfig;
	/**
	 * Holds one SDSConnection per thread, filled lazily by getConnection. The pool's clean timer
	 * is started in the constructor.
	 */
	private CleanableThreadLocal<SDSConnection> connectionPool;
	
	/**
	 * Stays null until getInstance(SDSConfig) first runs; after that it never changes.
	 */
	private static SDSHandler instance = null;
	
	/**
	 * Called by the pool for each connection it drops. It logs the thread and the remaining count,
	 * then disconnects. Any exception is swallowed, so a failing disconnect never propagates back
	 * into the pool's cleanup.
	 */
	private class ConnectionRemovedListener implements CleanableThreadLocal.RemoveListener<SDSConnection> {
		@Override
		public void threadVarRemoved(SDSConnection connection, String threadName, long threadId, int remaining) {
			try {
				LogManager.logger.getLogExtension().fine("SDSConnection closed for: " + threadName + " ID:" + threadId);
				LogManager.logger.getLogExtension().fine("Remaining SDSConnection: " + remaining);
				// The pool may report a slot whose value is null; there is nothing to disconnect
				// in that case.
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) { }
		}
	}
	
	/**
	 * The config is used only on the first call; later calls return the existing instance and
	 * ignore their argument. Synchronized, so two threads racing here get the same handler.
	 */
	public static synchronized SDSHandler getInstance(SDSConfig config) {
		if (instance == null) {
			instance = new SDSHandler(config);
		}
		return instance;
	}
	
	/**
	 * Returns null if getInstance(SDSConfig) has not run yet, so callers must initialize first.
	 */
	public static SDSHandler getInstance() {
		return instance;
	}
	
	/**
	 * Each thread only sees its own slot, so the check-then-set needs no lock. A thread's first
	 * call builds a connection from the shared config, and later calls on that thread reuse it.
	 */
	private SDSConnection getConnection() {
		SDSConnection connection = connectionPool.get();
		if (connection == null) {
			connection = new SDSConnection(sdsConfig);
			connectionPool.set(connection);
			LogManager.logger.getLogExtension().fine("SDSConnection added for: " + Thread.currentThread().getName() + " ID:" + Thread.currentThread().getId());
			LogManager.logger.getLogExtension().fine("Remaining SDSConnection: " + connectionPool.remaining());
		}
		return connection;
	}
	
	
	/**
	 * Starts the clean timer right away, so pooled connections may be cleaned up from construction
	 * onward.
	 */
	protected SDSHandler(SDSConfig config) {
		sdsConfig = config;
		connectionPool = new CleanableThreadLocal<SDSConnection>(new ConnectionRemovedListener(), SDSConnection.class);
		connectionPool.startCleanTimer();
	}
	
	public synchronized SDSConfig getSdsConfig() {
		return sdsConfig;
	}
	
	/**
	 * Matches by name among the children of the configured parent provider and records the match
	 * as the dealer provider id. On no match it returns null.
	 */
	private ServiceProvider findProvider(String providerName) throws Exception {
		List<ServiceProvider>	providers;
		
		providers = SDSApi.getServiceProviders(getConnection());
		for (ServiceProvider p: providers) {
			// Only providers directly under the configured parent are considered. A match also
			// sets the dealer provider id as a side effect, so a successful lookup is enough to
			// initialize the dealer.
			if (p.ParentId == sdsConfig.getSequisoftProviderId()) {
				if (p.Name.equals(providerName)) {
					sdsConfig.setDealerProviderId(p.Id);
					return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fetches the full customer list from the server on every call, keeps only customers of the
	 * current dealer provider, and matches on Guid. Returns null when nothing matches.
	 */
	public Customer findCustomer(String customerGUID) throws Exception {
		List<Customer>	customers;
		
		customers = SDSApi.getCustomers(getConnection());
		for (Customer p: customers) {
			if (p.ServiceProviderId == sdsConfig.getDealerProviderId()) {
				if (p.Guid.equals(customerGUID)) {
					return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same scan as the Guid lookup, but matches TenantId against the account id.
	 */
	public Customer findCustomer(int accountId) throws Exception {
		List<Customer>	customers;

        customers = SDSApi.getCustomers(getConnection());
        for (Customer p: customers) {
            if (p.ServiceProviderId == sdsConfig.getDealerProviderId()) {
                if (p.TenantId == accountId) {
                    return p;
                }
            }
        }
		return null;
	}
	
	/**
	 * Builds a new list with only the current dealer's customers. The list is empty when none
	 * match or the server returns none.
	 */
	public List<Customer> getCustomers() throws Exception {
    	List<Customer>		customers;
    	List<Customer>		result = new ArrayList<>();
    	
    	customers = SDSApi.getCustomers(getConnection());
    	for (Customer p : customers) {
			if (p.ServiceProviderId == sdsConfig.getDealerProviderId()) {
				result.add(p);
			}
    	}
    	return result;
	}
	
	/**
	 * The provider name is dealerNo and serverId joined by an underscore, for example "D42" and
	 * "S1" give "D42_S1". If it is found, findProvider has already stored its id. Otherwise a
	 * provider of type "dealer" is created under the configured parent, and its id is stored only
	 * when creation returns a provider. A null result leaves the old id in place and is returned
	 * as null.
	 */
	public ServiceProvider initDealerSDS(String dealerNo, String serverId) throws Exception {
		ServiceProvider	provider;
		provider = findProvider(dealerNo + "_" + serverId);
		if (provider == null) {
			LogManager.logger.getLogExtension().info("Initializing Dealer Serviceprovider in SDS");
			provider = new ServiceProvider();
			provider.Name = dealerNo + "_" + serverId;
			provider.ParentId = sdsConfig.getSequisoftProviderId();
			provider.ServiceProviderType = "dealer";
			ServiceProvider p = SDSApi.createServiceProvider(getConnection(), provider);
			if (p != null) {
				sdsConfig.setDealerProviderId(p.Id);
			}
			return p;
		}
		else {
			return provider;
		}
	}
	
	public Customer initCustomerSDS(String agentId) throws Exception {
		Customer		customer;
		// Any id of 0 or less means initDealerSDS has not stored a dealer provider yet. Customers
		// are scoped to that id, so the call fails here with code 100.
		if (sdsConfig.getDealerProviderId() <= 0) {
			// someone forgot to initialize... 
			throw new SDSException(100, "Call to SDS Customer function without proper Serviceprovider");			
		}
		
		// The agent id is used as the customer Guid, so each agent maps to at most one customer
		// under this dealer.
		customer = findCustomer(agentId);
		if (customer == null) {
			LogManager.logger.getLogExtension().info("Initializing Agent Customer in SDS for Agent: " + agentId);
			customer = new Customer();
			customer.Guid = agentId;
			customer.ServiceProviderId = sdsConfig.getDealerProviderId();
			// Preferences are filled in before creation so the new customer is sent to the server
			// with them.
			customer.initPrefs();
			Customer c = SDSApi.createCustomer(getConnection(), customer);
			if (c != null) {
				// The agent-to-customer id is cached only on a successful create. Without it,
				// every agent-based method below fails with 101.
				sdsConfig.addSDSCustomerId(agentId, c.Id);
			}
			return c;
		}
		else {
			// An existing customer is cached too, so re-running init after a restart restores the
			// lookup.
			sdsConfig.addSDSCustomerId(agentId, customer.Id);
			return customer;
		}
	}
	
	/**
	 * Tries the cached customer id first and falls back to a server search only when the cached id
	 * is 0 or less. An id found this way is used but not added to the cache.
	 */
	public RegistrationKey getConnectorKey(String customerGUID) throws Exception {
		int customerId = sdsConfig.getSDSCustomerId(customerGUID);
		if (customerId <= 0) {
			// didn't get a local ref try to fetch it
			Customer c = findCustomer(customerGUID);
			if (c == null) {
				throw new SDSException(101, "Invalid or unknown customer");
			}
			customerId = c.Id;
		}
		return getConnectorKey(customerId);
	}
	
	/**
	 * On success, the key's Value is stored in the config under the customer id. A null key stores
	 * nothing and is returned as null.
	 */
	public RegistrationKey getConnectorKey(int customerId) throws Exception {
		// fetch the registration key for the customer and remember it in the config
		RegistrationKey	key = SDSApi.getRegistrationKey(getConnection(), customerId);
		if (key != null) {
			sdsConfig.addSDSConnectorKey(customerId, key.Value);
		}
		return key;
	}
	
	/**
	 * Unlike the String overload, this only looks up and never creates. It returns null when no
	 * customer of this dealer has that TenantId.
	 */
	public Customer initCustomerSDS(int accountId) throws Exception {
		return findCustomer(accountId);
	}

	public DeviceList getDevices(int customerId) throws Exception {
		return SDSApi.getDevices(getConnection(), customerId);
	}

	/**
	 * The customer must be non-null; only its Id is used.
	 */
	public DeviceList getDevices(Customer customer) throws Exception {
		return SDSApi.getDevices(getConnection(), customer.Id);
	}

	public List<Connector> getConnectors(int customerId) throws Exception {
		return SDSApi.getConnectors(getConnection(), customerId);
	}
	
	public List<Connector> getConnectors(Customer customer) throws Exception {
		return SDSApi.getConnectors(getConnection(), customer.Id);
	}
	
	public EventLog getDeviceEventLog(int customerId, int deviceId, Date startDate) throws Exception {
		return SDSApi.getDeviceEvents(getConnection(), customerId, deviceId, startDate);
	}

	
	/**
	 * The agent-based methods use only the local cache, with no server fallback. A cached value of
	 * 0 means unknown. Device ids are looked up per customer id, so the same device string under
	 * another agent resolves separately.
	 */
	public EventLog getDeviceEventLog(String agentId, String deviceId, Date startDate) throws Exception {
	    int customerId, devId;
	    
	    // find the customer
	    customerId = sdsConfig.getSDSCustomerId(agentId);    
	    if (customerId == 0) {
	        throw new SDSException(101, "Invalid or unknown customer");
	    }
	    // find the device
	    devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
	    if (devId == 0) {
	       throw new SDSException(102, "Invalid or unknown device");
	    }
	       
		return SDSApi.getDeviceEvents(getConnection(), customerId, devId, startDate);
	}

	public FirmwareInfoFrame getDeviceFirmwareInfo(String agentId, String deviceId) throws Exception {
	    int customerId, devId;
	    
	    // find the customer
	    customerId = sdsConfig.getSDSCustomerId(agentId);    
	    if (customerId == 0) {
	        throw new SDSException(101, "Invalid or unknown customer");
	    }
	    // find the device
	    devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
	    if (devId == 0) {
	       throw new SDSException(102, "Invalid or unknown device");
	    }
	       
		return SDSApi.getDeviceFirmwareInfo(getConnection(), customerId, devId);
	}

    public SupportedFeatures getDeviceSupportedFeatures(String agentId, String deviceId) throws Exception {
        int customerId, devId;
        
        // find the customer
        customerId = sdsConfig.getSDSCustomerId(agentId);    
        if (customerId == 0) {
            throw new SDSException(101, "Invalid or unknown customer");
        }
        // find the device
        devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
        if (devId == 0) {
           throw new SDSException(102, "Invalid or unknown device");
        }
           
        return SDSApi.getDeviceSupportedFeatures(getConnection(), customerId, devId);
    }

    public ActionsFrame getDeviceActions(String agentId, String deviceId) throws Exception {
        int customerId, devId;
        
        // find the customer
        customerId = sdsConfig.getSDSCustomerId(agentId);    
        if (customerId == 0) {
            throw new SDSException(101, "Invalid or unknown customer");
        }
        // find the device
        devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
        if (devId == 0) {
           throw new SDSException(102, "Invalid or unknown device");
        }
           
        return SDSApi.getDeviceActions(getConnection(), customerId, devId);
        
    }

    /**
     * Returns the API's String reply unchanged.
     */
    public String powerCycleDevice(String agentId, String deviceId) throws Exception {
        int customerId, devId;
        
        // find the customer
        customerId = sdsConfig.getSDSCustomerId(agentId);    
        if (customerId == 0) {
            throw new SDSException(101, "Invalid or unknown customer");
        }
        // find the device
        devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
        if (devId == 0) {
           throw new SDSException(102, "Invalid or unknown device");
        }
        
        return SDSApi.powerCycleDevice(getConnection(), customerId, devId);
    }

    /**
     * Ids are checked before the version, so an unknown agent reports 101 even when the version is
     * also empty. A null or empty version gives 103 and sends nothing.
     */
    public String intallDeviceFirmware(String agentId, String deviceId, String firmwareVersion) throws Exception {
        int customerId, devId;
        
        // find the customer
        customerId = sdsConfig.getSDSCustomerId(agentId);    
        if (customerId == 0) {
            throw new SDSException(101, "Invalid or unknown customer");
        }
        // find the device
        devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
        if (devId == 0) {
           throw new SDSException(102, "Invalid or unknown device");
        }
        
        if (StringUtils.isNullOrEmpty(firmwareVersion)) {
            throw new SDSException(103, "Invalid or unknown Firmware Version");
        }
        
        return SDSApi.intallDeviceFirmware(getConnection(), customerId, devId, firmwareVersion);
    }

    /**
     * Credentials are deleted only when both user and password are null or empty. If either has a
     * value, a set is sent: user "admin" with an empty password sets, and both empty deletes.
     */
    public String setCustomerDeviceCredentials(String agentId, String user, String password) throws Exception {
        int customerId;
        
        // find the customer
        customerId = sdsConfig.getSDSCustomerId(agentId);    
        if (customerId == 0) {
            throw new SDSException(101, "Invalid or unknown customer");
        }
        
        if (StringUtils.isNullOrEmpty(user) && StringUtils.isNullOrEmpty(password)) {
            // remove
            return SDSApi.deleteCustomerDeviceCredentials(getConnection(), customerId);
        }
        else {
            // set
            return SDSApi.setCustomerDeviceCredentials(getConnection(), customerId, user, password);
        }
    }

    /**
     * Same set-or-delete rule as for customer credentials, applied to one resolved device.
     */
    public String setDeviceCredentials(String agentId, String deviceId, String user, String password) throws Exception {
        int customerId, devId;
        
        // find the customer
        customerId = sdsConfig.getSDSCustomerId(agentId);    
        if (customerId == 0) {
            throw new SDSException(101, "Invalid or unknown customer");
        }
        // find the device
        devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
        if (devId == 0) {
           throw new SDSException(102, "Invalid or unknown device");
        }
        
        if (StringUtils.isNullOrEmpty(user) && StringUtils.isNullOrEmpty(password)) {
            // remove
            return SDSApi.deleteDeviceCredentials(getConnection(), customerId, devId);
        }
        else {
            // set
            return SDSApi.setDeviceCredentials(getConnection(), customerId, devId, user, password);
        }
   }

   /**
    * Only the customer must be known; discovery runs for all of that customer's devices through
    * the API.
    */
   public String autoDiscoverDevices(String agentId) throws Exception {
        int customerId;
        
        // find the customer
        customerId = sdsConfig.getSDSCustomerId(agentId);    
        if (customerId == 0) {
            throw new SDSException(101, "Invalid or unknown customer");
        }
        
        return SDSApi.autoDiscoverDevices(getConnection(), customerId);
    }

   /**
    * The customer id is only checked here. The status request itself uses just the url and the
    * wait flag.
    */
   public OperationStatus getStatusResult(String agentId, String url, boolean waitFinished) throws Exception {
       int customerId;
       
       // find the customer
       customerId = sdsConfig.getSDSCustomerId(agentId);    
       if (customerId == 0) {
           throw new SDSException(101, "Invalid or unknown customer");
       }
       
       return SDSApi.getStatusResult(getConnection(), url, waitFinished);
   }

   public CredentialStatus getCustomerDeviceCredentials(String agentId) throws Exception {
       int customerId;
       
       // find the customer
       customerId = sdsConfig.getSDSCustomerId(agentId);    
       if (customerId == 0) {
           throw new SDSException(101, "Invalid or unknown customer");
       }
       
       return SDSApi.getCustomerDeviceCredentials(getConnection(), customerId);
   }

   public CredentialStatus getDeviceCredentials(String agentId, String deviceId) throws Exception {
       int customerId, devId;
       
       // find the customer
       customerId = sdsConfig.getSDSCustomerId(agentId);    
       if (customerId == 0) {
           throw new SDSException(101, "Invalid or unknown customer");
       }
       // find the device
       devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
       if (devId == 0) {
          throw new SDSException(102, "Invalid or unknown device");
       }
       return SDSApi.getDeviceCredentials(getConnection(), customerId, devId);
   }

   public String deleteCustomerDeviceCredentials(String agentId) throws Exception {
       int customerId;
       
       // find the customer
       customerId = sdsConfig.getSDSCustomerId(agentId);    
       if (customerId == 0) {
           throw new SDSException(101, "Invalid or unknown customer");
       }
       
       return SDSApi.deleteCustomerDeviceCredentials(getConnection(), customerId);
   }

   public String deleteDeviceCredentials(String agentId, String deviceId) throws Exception {
       int customerId, devId;
       
       // find the customer
       customerId = sdsConfig.getSDSCustomerId(agentId);    
       if (customerId == 0) {
           throw new SDSException(101, "Invalid or unknown customer");
       }
       // find the device
       devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
       if (devId == 0) {
          throw new SDSException(102, "Invalid or unknown device");
       }
       
       return SDSApi.deleteDeviceCredentials(getConnection(), customerId, devId);
   }

   public String getRemoteEWSUrl(String agentId, String deviceId) throws Exception {
       int customerId, devId;
       
       // find the customer
       customerId = sdsConfig.getSDSCustomerId(agentId);    
       if (customerId == 0) {
           throw new SDSException(101, "Invalid or unknown customer");
       }
       // find the device
       devId = sdsConfig.getSDSDeviceId(customerId, deviceId);
       if (devId == 0) {
          throw new SDSException(102, "Invalid or unknown device");
       }
       return SDSApi.getRemoteEWSUrl(getConnection(), customerId, devId);
   }

   /**
    * Fetches the customer fresh from the server by its cached id rather than returning a stored
    * copy.
    */
   public Customer getCustomer(String agentId) throws Exception {
       int customerId;
       
       // find the customer
       customerId = sdsConfig.getSDSCustomerId(agentId);    
       if (customerId == 0) {
           throw new SDSException(101, "Invalid or unknown customer");
       }

       return SDSApi.getCustomer(getConnection(), customerId);
   }

   /**
    * No cached-id or dealer check is done; the customer object is passed straight to the API, and
    * its boolean result is returned.
    */
   public boolean updateCustomer(Customer customer) throws Exception {
      return SDSApi.updateCustomer(getConnection(), customer);
   }
   
}
