/*
 * Holds the settings for the ERS connection: endpoint paths, activation flag, timeouts, client id
 * and secret, and a per-agent table of device links, persisted as XML through the Config base
 * class. The secret is kept encoded with encodePassword and decoded on read, except while the
 * static noCrypt flag is set. save and load set that flag so the stored, encoded form passes
 * through the getter and setter unchanged. Most accessors are synchronized on the instance, while
 * the device-link methods rely on the Hashtable's own locking.
 */
package extensions.epson.ers;

import components.base.config.Config;
import components.base.mapper.XMLMapper;

import extensions.epson.ers.objects.SHashtable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.Hashtable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
//####################################################################################################################################################
public class ERSConfig extends Config
{
	/**
	 * No-argument constructor, which the XML mapper needs to build loaded and copied instances.
	 */
	public ERSConfig() {	}

	// this is the OAuth authentication
	protected static final String  path_oAuth = "/auth/user";
	// the status page URL of a device
	protected static final String  path_deviceStatusUrl = "/page/device?serial_number=%s&customer_id=%s";
	// request to fetch all customers with details
	protected static final String  path_customer = "/customers/?detail=true";

	protected boolean ersActivated = false;
	
	/**
	 * Static, so while save or load runs, the secret accessors of every instance skip encoding; it
	 * is kept out of the XML.
	 */
	@XmlTransient 
	private static boolean noCrypt = false;	

	/**
	 * Connect timeout in milliseconds, passed straight to setConnectTimeout; readTimeout below is
	 * in minutes, since ERSConnection multiplies it by 60000 (the default 10 gives 600000 ms).
	 */
	protected int timeout = 5000;
	protected int readTimeout = 10;

	@Override
	protected int currentVersion() {return 0;}

	//################################################################################################################################################

	public synchronized boolean isERSActivated()
	{
		return ersActivated;
	}

	//################################################################################################################################################

	public synchronized void setERSActivated(boolean ersActivated)
	{
		this.ersActivated = ersActivated;
	}
	
	//################################################################################################################################################

	public synchronized int getTimeout() {
		return timeout;
	}

	//################################################################################################################################################

	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	//################################################################################################################################################

	public synchronized int getReadTimeout() {
		return readTimeout;
	}

	//################################################################################################################################################

	public synchronized void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}


	@XmlTransient 
	private static final String  c_ersServer = "https://api.remote-services.epson.com";
	public synchronized String getErsServer() {return c_ersServer;}

	/**
	 * The id and secret fields are excluded from XML themselves, so only the public getter and
	 * setter pairs can carry them, which is where noCrypt takes effect.
	 */
	@XmlTransient 
	private String c_ersId = "";
	@XmlTransient 
	private String c_ersSecret = "";

	//################################################################################################################################################

	public synchronized String getErsSecret()
	{
		// In normal use returns the decoded plaintext; during save or load returns the stored
		// encoded form.
		if(!noCrypt)
			return decodePassword(c_ersSecret);
		else
			return c_ersSecret;
	}

	//################################################################################################################################################

	public synchronized void setErsSecret(String ersSecret)
	{
		// Normally setErsSecret("abc") stores encodePassword("abc"), so getErsSecret gives "abc"
		// back; with noCrypt set the value is stored as given.
		if(!noCrypt)
			c_ersSecret = encodePassword(ersSecret);
		else
			c_ersSecret = ersSecret;
	}

	//################################################################################################################################################

	public synchronized String getErsId()
	{
		return c_ersId;
	}

	//################################################################################################################################################

	public synchronized void setErsId(String ersId)
	{
		this.c_ersId = ersId;
	}

	//################################################################################################################################################

	public ERSConfig buildGuiClone() throws XMLStreamException, IOException
	{
		// A round trip through XML yields a separate instance holding every mapped field,
		// including the device links.
		String xml = XMLMapper.toXML(this);
		ERSConfig copy = XMLMapper.fromXML(xml, ERSConfig.class);
		// Masks the secret in the copy only; the placeholder goes through setErsSecret and is
		// encoded like any secret, and the original keeps its real value.
		copy.setErsSecret("############");
		return copy;
	}

	//################################################################################################################################################

	@Override
	public synchronized void save(String path, boolean updateTimestamp, boolean writeBak) throws Exception
	{
		try{
			// The finally block clears the flag even when the base save throws.
			noCrypt = true;
			super.save(path, updateTimestamp, writeBak);
		}
		finally {
			noCrypt = false;
		}
	}

	//################################################################################################################################################

	public synchronized boolean load(String path) throws Exception
	{
		try {
			noCrypt = true;

			// compose config path
			String fileName = path + "/" + super.buildConfigFile();

			// check for existence
			if(!Files.exists(Paths.get(fileName, ""), LinkOption.NOFOLLOW_LINKS))
			{
				// A missing file is not an error: the method returns false and leaves the current
				// values as they are; NOFOLLOW_LINKS tests a symbolic link itself rather than its
				// target.
				return false;
			}

			// load it and fill the current config
			XMLMapper.updateFromXMLFile(fileName, this);
			// updateFromXMLFile fills this instance in place, so every holder of a reference to it
			// sees the loaded values.
			return true;
		}
		finally {
			noCrypt = false;
		}

	}
	
	//################################################################################################################################################

	@XmlElement
	protected Hashtable<String, SHashtable> ersDeviceLinks = new Hashtable<String, SHashtable>();
	
	/**
	 * Drops all device links of the agent at once; Hashtable throws NullPointerException for a
	 * null agentId.
	 */
	public void removeERSDeviceLinks(String agentId)
	{
		ersDeviceLinks.remove(agentId);
	}
	
	//################################################################################################################################################
	
	public void addERSDeviceLink(String agentId, String deviceId, String deviceLink)
	{
		// The inner table is created on the first link for an agent; a later link with the same
		// deviceId replaces the earlier one.
		SHashtable deviceLinks = ersDeviceLinks.get(agentId);
		if(deviceLinks == null)
		{
			deviceLinks = new SHashtable();
			ersDeviceLinks.put(agentId, deviceLinks);
		}
		deviceLinks.subHash.put(deviceId, deviceLink);
	}
	
	//################################################################################################################################################

	public String getERSDeviceLink(String agentId, String deviceId)
	{
		// Stays "" only when the agent has no entry; for a known agent the result is whatever
		// subHash holds for deviceId.
		String link = "";
		SHashtable deviceLinks = ersDeviceLinks.get(agentId);
		if(deviceLinks != null)
			link = deviceLinks.subHash.get(deviceId);
		return link;
	}
}
//####################################################################################################################################################
