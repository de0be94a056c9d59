/*
 * Reports four set-or-not flags for admin and SNMP credentials.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class CredentialStatus {
	/**
	 * Each flag is a primitive boolean, so a missing flag means false and all four are always
	 * written.
	 */
	public boolean AdminIsSet;
	public boolean SnmpV1V2ReadIsSet;
	public boolean SnmpV1V2ReadWriteIsSet;
	public boolean SnmpV3IsSet;
}
