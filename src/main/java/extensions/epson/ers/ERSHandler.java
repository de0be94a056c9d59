/*
 * Process-wide entry point for ERS lookups: a singleton holding the current ERSConfig and a
 * per-thread pool of ERSConnection objects. Each calling thread gets its own connection, created
 * on first use from the config current at that moment, so token and HTTP state are not shared
 * between threads. The pool's clean timer calls ConnectionRemovedListener, which disconnects the
 * connections it drops. Device status URLs come from the ERS server through ERSApi, while device
 * link URLs come straight from the config's table.
 */
package extensions.epson.ers;

import components.base.log.LogManager;
import components.base.utils.CleanableThreadLocal;

import extensions.epson.ers.objects.DeviceStatusPageURL;

//####################################################################################################################################################
public class ERSHandler 
{
	/**
	 * Replaced by getInstance(config); connections already in the pool keep the config they were
	 * created with.
	 */
	private ERSConfig ersConfig;
	
	/**
	 * null until the first getInstance(config) call.
	 */
	private static ERSHandler instance = null;

	//################################################################################################################################################

	private class ConnectionRemovedListener implements CleanableThreadLocal.RemoveListener<ERSConnection>
	{
		/**
		 * Logs the removal and disconnects; exceptions, such as from a connection that never
		 * connected, are swallowed so the pool keeps running.
		 */
		@Override
		public void threadVarRemoved(ERSConnection connection,	String threadName,long threadId, int remaining)
		{
			try {
				LogManager.logger.getLogExtension().fine("ERSConnection closed for: " + threadName + " ID:" + threadId);
				LogManager.logger.getLogExtension().fine("Remaining ERSConnection: " + remaining);
				if(connection != null)
					connection.disconnect();
			} catch (Exception e) {}
		}
	}

	//################################################################################################################################################

	public static synchronized ERSHandler getInstance(ERSConfig config)
	{
		// The first call builds the handler and its pool; later calls only swap the config.
		if(instance == null) {
			instance =  new ERSHandler(config);
		}
		else { 
			instance.ersConfig = config;
		}
		return instance;
	}

	//################################################################################################################################################

	public static ERSHandler getInstance()
	{
		// Returns null before any getInstance(config) call; it is not synchronized.
		return instance;
	}

	//################################################################################################################################################

	protected ERSHandler(ERSConfig config)
	{
		ersConfig = config;
		
		//initialize ERSConnection pool
		connectionPool = new CleanableThreadLocal<ERSConnection>(new ConnectionRemovedListener(), ERSConnection.class);
		// Starts the pool's clean timer, which reports removed entries through the listener above.
		connectionPool.startCleanTimer();
	}

	//####################################################
	private CleanableThreadLocal<ERSConnection> connectionPool;
	//####################################################

	private ERSConnection getConnection()
	{
		// Thread-local lookup: gives the calling thread's connection, or null if this thread has
		// none yet.
		ERSConnection connection = connectionPool.get();
				
		//create a connection for this thread if there is none yet
		if(connection == null)
		{
			connection = new ERSConnection(ersConfig);
			connectionPool.set(connection);
			
			LogManager.logger.getLogExtension().fine("ERSConnection added for: " + Thread.currentThread().getName() + " ID:" + Thread.currentThread().getId());
			LogManager.logger.getLogExtension().fine("Remaining ERSConnection: " + connectionPool.remaining());
		}
		
		return connection;
	}
	
	//################################################################################################################################################

	public String GetDeviceStatusPageURL(String customerId, String deviceSerial) throws Exception
	{
		// Exceptions from the token or status request propagate to the caller; "" is returned only
		// when the parsed object is null.
		DeviceStatusPageURL statusUrl = ERSApi.getDeviceStatusURL(getConnection(), customerId, deviceSerial);
		if(statusUrl != null)
			return statusUrl.link;
		else
			return "";
	}

	//################################################################################################################################################
	
	public String GetDeviceLinkURL(String agentId, String deviceId) throws Exception
	{
		// Reads only the config's link table; no server call is made.
		return ersConfig.getERSDeviceLink(agentId, deviceId);
	}

	//################################################################################################################################################


}
//####################################################################################################################################################
