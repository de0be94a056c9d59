/*
 * Process-wide singleton that passes each KFS API call to KFSApi together with a KFSConnection
 * owned by the calling thread. A connection is created the first time a thread needs one and kept
 * in a CleanableThreadLocal. When one is removed, the listener logs the removal and disconnects
 * it. getDeepLinkUrl makes no network call: it turns an agent id and a device id into a link using
 * the config's group and device tables.
 */
package extensions.kyocera.kfs;

import components.base.log.LogManager;
import components.base.utils.CleanableThreadLocal;
import components.base.utils.StringUtils;

import extensions.kyocera.kfs.objects.DeviceResponse;
import extensions.kyocera.kfs.objects.GroupResponse;
import extensions.kyocera.kfs.objects.LoginResponse;

import java.util.Collection;

public class KFSHandler {
	private KFSConfig kfsConfig;
    private CleanableThreadLocal<KFSConnection> connectionPool;

	private static KFSHandler instance = null;
	/**
	 * Exceptions from logging or disconnect are dropped, and the listener never rethrows.
	 */
	private class ConnectionRemovedListener implements CleanableThreadLocal.RemoveListener<KFSConnection> {

		@Override
		public void threadVarRemoved(KFSConnection object, String threadName, long threadId, int remaining) {
			try {
				LogManager.logger.getLogExtension().fine("KFSConnection closed for: " + threadName+ " ID:" + threadId);
				LogManager.logger.getLogExtension().fine("Remaining KFSConnection: " + remaining);
				if (object != null)
					object.disconnect();
			}
			catch(Exception e) {}
		}
	}

	/**
	 * Synchronized; after the first call a new config only replaces the handler's reference, and
	 * existing per-thread connections keep the config they were created with.
	 */
	public static synchronized KFSHandler getInstance(KFSConfig config) {
		if (instance == null)
			instance = new KFSHandler(config);
		else
			instance.kfsConfig = config;
		return instance;
	}

	/**
	 * Returns null until getInstance(KFSConfig) has run once.
	 */
	public static KFSHandler getInstance() {
		return instance;
	}
	
	/**
	 * The connection is built with the config current when the thread first asks.
	 */
	private KFSConnection getConnection() {
		KFSConnection connection = connectionPool.get();
		if (connection == null) {
			connection = new KFSConnection(kfsConfig);
			connectionPool.set(connection);
			LogManager.logger.getLogExtension().fine("KFSConnection added for: " + Thread.currentThread().getName() + " ID:" + Thread.currentThread().getId());
			LogManager.logger.getLogExtension().fine("Remaining KFSConnection: " + connectionPool.remaining());
		}
		return connection;
	}
	
	/**
	 * The clean timer is started here, once per handler.
	 */
	protected KFSHandler(KFSConfig config) {
		kfsConfig = config;
		connectionPool = new CleanableThreadLocal<KFSConnection>(new ConnectionRemovedListener(), KFSConnection.class);
		connectionPool.startCleanTimer();
	}
	
	/**
	 * Example: agent a with group ids [g1], and g1 mapping d7 to x9, gives path_DeepLink + x9.
	 * Groups are tried in the Hashtable's value order and the first non-empty id wins; 101 means
	 * the agent is unknown, 102 that no group maps the device.
	 */
	public String getDeepLinkUrl(String agentId, String deviceId) throws Exception {
		String devId = "";
		Collection<String> groupIds = kfsConfig.getKFSGroupIds(agentId);
		if (groupIds == null)
			throw new KFSException(101, "Invalid or unknown agentId");
		for (String groupId: groupIds) {
			devId = kfsConfig.getKFSDeviceId(groupId, deviceId);
			if (!StringUtils.isNullOrEmpty(devId))
				break;
		}
		if (StringUtils.isNullOrEmpty(devId))
			throw new KFSException(102, "Invalid or unknown device");
		return KFSConfig.path_DeepLink + devId;
	}

	public synchronized KFSConfig getKfsConfig() {
		return kfsConfig;
	}

	public LoginResponse doApiLogin() throws Exception {
		return KFSApi.doApiLogin(getConnection());
	}

	public GroupResponse getGroupList(LoginResponse login) throws Exception {
		return KFSApi.getGroupList(getConnection(), login);
	}

	public DeviceResponse getDeviceList(LoginResponse login, String groupId, int scope) throws Exception {
		return KFSApi.getDeviceList(getConnection(), login, groupId, scope);
	}

	public DeviceResponse getDevice(LoginResponse login, String deviceId) throws Exception {
		return KFSApi.getDevice(getConnection(), login, deviceId);
	}

}
