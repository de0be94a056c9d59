/*
 * Stores the KFS connection settings as XML through the Config base class. It also keeps two
 * lookup tables: the KFS group id of each agent, and per group the KFS device id of each agent or
 * device. Credential strings are kept encoded through encodePassword and decodePassword, except
 * while the static noCrypt flag is set. save and load set that flag for the whole call and clear
 * it in a finally block, so during serialization the accessors see the stored encoded text. update
 * clears both tables for files older than version 1 and rewrites the file when its version is
 * below currentVersion.
 */
package extensions.kyocera.kfs;

import components.base.config.Config;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;

import extensions.kyocera.kfs.objects.SHashtable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Hashtable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class KFSConfig extends Config {

	/**
	 * update compares the loaded version with this value, so raising it makes an older file be
	 * rewritten when update runs.
	 */
	@Override
	protected int currentVersion() {
		return 1;
	}

	/**
	 * Connect timeout in milliseconds, handed unchanged to setConnectTimeout.
	 */
	protected int timeout = 5000;
	/**
	 * Read timeout in minutes: prepareConnection multiplies it by 60000, so the default 10 gives
	 * 600000 ms.
	 */
	protected int readTimeout = 10;
	
	/**
	 * The inner table is keyed by the same agent id as the outer one, so each agent holds at most
	 * one KFS id and a later add replaces it.
	 */
	@XmlElement
	protected Hashtable<String, SHashtable> kfsGroupIds = new Hashtable<String, SHashtable>(); // agentId, <agentId / kfsId>
	
	@XmlElement
	protected Hashtable<String, SHashtable> kfsDeviceIds = new Hashtable<String, SHashtable>(); // kfsId, <deviceId / kfsDeviceId>

	private String c_kfsServer = "https://api.kyods.com";

	@XmlTransient
	private String c_kfsApiId = "";
	
	@XmlTransient
	private String c_kfsApiPasswd = "";
	
	@XmlTransient
	private String c_kfsFrom = "";
	
	@XmlTransient
	private String c_kfsUserId = "";

	@XmlTransient
	private String c_kfsPasswd = "";

	/**
	 * Static, so while a save or load runs it switches encoding off for every KFSConfig instance
	 * in the process.
	 */
	@XmlTransient
	private static boolean noCrypt = false;

	/**
	 * The five credential accessor pairs share one rule: with noCrypt false the setter stores
	 * encodePassword(value) and the getter returns decodePassword(stored); with it true both pass
	 * the raw string.
	 */
	public synchronized String getKfsApiId() {
		if (!noCrypt)	
			return decodePassword(c_kfsApiId);
		return c_kfsApiId;
	}

	public synchronized void setKfsApiId(String kfsApiId) {
		if (!noCrypt)	
			this.c_kfsApiId = encodePassword(kfsApiId);
		else
			this.c_kfsApiId = kfsApiId;
	}

	public synchronized String getKfsApiPasswd() {
		if (!noCrypt)	
			return decodePassword(c_kfsApiPasswd);
		return c_kfsApiPasswd;
	}

	public synchronized void setKfsApiPasswd(String kfsApiPasswd) {
		if (!noCrypt)	
			this.c_kfsApiPasswd = encodePassword(kfsApiPasswd);
		else
			this.c_kfsApiPasswd = kfsApiPasswd;
	}

	public synchronized String getKfsFrom() {
		if (!noCrypt)	
			return decodePassword(c_kfsFrom);
		return c_kfsFrom;
	}

	public synchronized void setKfsFrom(String kfsFrom) {
		if (!noCrypt)	
			this.c_kfsFrom = encodePassword(kfsFrom);
		else
			this.c_kfsFrom = kfsFrom;
	}

	public synchronized void setKfsServer(String c_kfsServer) {
		this.c_kfsServer = c_kfsServer;
	}

	public synchronized String getKfsUserId() {
		if (!noCrypt)	
			return decodePassword(c_kfsUserId);
		return c_kfsUserId;
	}

	public synchronized void setKfsUserId(String kfsUserId) {
		if (!noCrypt)	
			this.c_kfsUserId = encodePassword(kfsUserId);
		else
			this.c_kfsUserId = kfsUserId;
	}

	public synchronized String getKfsPasswd() {
		if (!noCrypt)	
			return decodePassword(c_kfsPasswd);
		return c_kfsPasswd;
	}

	public synchronized void setKfsPasswd(String kfsPasswd) {
		if (!noCrypt)	
			this.c_kfsPasswd = encodePassword(kfsPasswd);
		else
			this.c_kfsPasswd = kfsPasswd;
	}
		
	public synchronized int getTimeout() {
		return timeout;
	}

	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public synchronized int getReadTimeout() {
		return readTimeout;
	}

	public synchronized void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public synchronized String getKfsServer() {
		return c_kfsServer;
	}

	/**
	 * Example: addKFSGroupId("a","k1") then addKFSGroupId("a","k2") leaves getKFSGroupIds("a")
	 * returning only k2.
	 */
	public void addKFSGroupId(String agentId, String kfsId) {
		SHashtable group = this.kfsGroupIds.get(agentId);
		if (group == null) {
			group = new SHashtable();
			this.kfsGroupIds.put(agentId, group);
		}
		group.subHash.put(agentId, kfsId);
	}

	/**
	 * Returns null, not an empty collection, for an unknown agent, which getDeepLinkUrl turns into
	 * error 101; otherwise it returns the values view of the live inner table.
	 */
	public Collection<String> getKFSGroupIds(String agentId) {
		Collection<String> id = null;
		if (this.kfsGroupIds.containsKey(agentId))
			id = this.kfsGroupIds.get(agentId).subHash.values();
		return id;
	}
	
	public void removeKFSGroupIds(String agentId) {
		this.kfsGroupIds.remove(agentId);
	}

	/**
	 * An existing group is replaced by an empty table; an unknown kfsId is not created.
	 */
	public void cleanKFSDeviceIds(String kfsId) {
		SHashtable group = this.kfsDeviceIds.get(kfsId);
		if (group != null) {
			group = new SHashtable();
			this.kfsDeviceIds.put(kfsId, group);
		}
	}

	public void cleanKFSDeviceIds() {
		this.kfsDeviceIds = new Hashtable<String, SHashtable>();
	}

	public void removeKFSDeviceId(String kfsId, String agentId) {
		SHashtable group = this.kfsDeviceIds.get(kfsId);
		if (group != null) {
			group.subHash.remove(agentId);
		}
	}

	public void addKFSDeviceId(String kfsId, String agentId, String kfsDeviceId) {
		SHashtable group = this.kfsDeviceIds.get(kfsId);
		if (group == null) {
			group = new SHashtable();
			this.kfsDeviceIds.put(kfsId, group);
		}
		group.subHash.put(agentId, kfsDeviceId);
	}

	public String getKFSDeviceId(String kfsId, String agentId) {
		String id = null;
		SHashtable group = this.kfsDeviceIds.get(kfsId);
		if (group != null && group.subHash.containsKey(agentId))
			id = group.subHash.get(agentId);
		return id;
	}

	/**
	 * Callers still holding the old tables from the getters keep the old contents.
	 */
	public synchronized void clear() {
		this.kfsGroupIds = new Hashtable<String, SHashtable>();
		this.kfsDeviceIds = new Hashtable<String, SHashtable>();
	}

	public synchronized Hashtable<String, SHashtable> getKFSDeviceIds() {
		return this.kfsDeviceIds;
	}

	public synchronized Hashtable<String, SHashtable> getKFSGroupIds() {
		return this.kfsGroupIds;
	}
	
	/**
	 * A null or empty agentId returns a copy of the whole outer table; otherwise the result has
	 * that agent's entry, or nothing for an unknown agent. The SHashtable values are shared, not
	 * copied.
	 */
	public Hashtable<String, SHashtable> getKFSGroupIdsHash(String agentId) {
		Hashtable<String, SHashtable> id = new Hashtable<String, SHashtable>();
		if (!StringUtils.isNullOrEmpty(agentId)) {
			if (this.kfsGroupIds.containsKey(agentId)) {
				id.put(agentId, this.kfsGroupIds.get(agentId));
			}
		}
		else {
			id.putAll(kfsGroupIds);
		}
		return id;
	}

	/**
	 * Example: a file at version 0 has both tables cleared and, since 1 > 0, is saved again; at
	 * version 1 nothing happens.
	 */
	public synchronized void update(String path, boolean updateTimestamp, boolean writeBak) throws Exception {
		if (version < 1) {
			clear();
		}
		if (currentVersion() > version) {
			this.save(path, updateTimestamp, writeBak);
		}
	}	
	
	@Override
	public synchronized void save(String path, boolean updateTimestamp, boolean writeBak) throws Exception {
		try {
			noCrypt = true;
			super.save(path, updateTimestamp, writeBak);
		} finally {
			noCrypt = false;
		}

	}
	/**
	 * Returns false without changing this object when the file path/buildConfigFile() does not
	 * exist; with NOFOLLOW_LINKS a symbolic link counts as present even if its target is missing.
	 * The finally resets the flag on the early return as well.
	 */
	public synchronized boolean load(String path) throws Exception {
		try {
			noCrypt = true;
			String fileName = path + "/" + super.buildConfigFile();
			Path filePath = Paths.get(fileName, "");
			if (!Files.exists(filePath, LinkOption.NOFOLLOW_LINKS))
				return false;
			XMLMapper.updateFromXMLFile(fileName, this);
		} finally {
			noCrypt = false;
		}
		return true;
	}

	/**
	 * Copies the config by round-tripping it through XML, then masks both passwords through the
	 * normal setters, so the masks are stored encoded like any other value.
	 */
	public KFSConfig buildGuiClone() throws XMLStreamException, IOException {
		String xml = XMLMapper.toXML(this);
		KFSConfig obj = XMLMapper.fromXML(xml, KFSConfig.class);
		obj.setKfsPasswd("############");
		obj.setKfsApiPasswd("############");
		return obj; 
	}

	/**
	 * prepareConnection appends the relative paths to the server base; path_DeepLink is absolute,
	 * and KFSHandler appends a device id to it.
	 */
	protected static final String path_Login = "/KFS/Login";
	protected static final String path_GroupList = "/KFS/GroupList";
	protected static final String path_DeviceList = "/KFS/DeviceList";
	protected static final String path_Device = "/KFS/Device";
	protected static final String path_DeepLink = "https://fs-eu.kyocera.biz/Device/Detail/";
}
