/*
 * Holds an access token read from JSON or XML, with its lifetime and an absolute expiry time.
 */
package extensions.epson.ers.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken
{
	public String access_token;
	public int expires_in;
	
	public Calendar expires;
	
	// check token validity
	public boolean isValid()
	{
		// Valid only while the stored expiry is later than now; expires_in is not consulted, and
		// an unset expires throws NullPointerException.
		return expires.after(Calendar.getInstance());
	}

}
