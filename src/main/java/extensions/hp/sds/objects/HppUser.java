/*
 * Holds a user account record, including credentials and an API key, with null fields left out of
 * JSON output.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class HppUser {
	public String UserName;
	public String Password;
	public String UserId;
	public String FirstName;
	public String LastName;
	public String Email;
	/**
	 * Id and UserRole read 0 when absent and are always written.
	 */
	public int Id;
	public int UserRole;
	public String ApiKey;
}
