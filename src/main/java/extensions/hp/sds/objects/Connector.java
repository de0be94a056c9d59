/*
 * Carries the state and network settings of one connector record, and leaves null fields out on
 * output.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class Connector {
	public String Status;
	public int ConnectorId;
	public int CustomerId;
	public String InstalledComputer;
	public String Notes;
	public Date LastContactTime;
	public String WebProxyAddress;
	/**
	 * Reads 0 when the port is absent and, being primitive, is always written.
	 */
	public int WebProxyPort;
	public String[] IPAddresses;
	public String Version;
	public String CommunicationGroup;
}
