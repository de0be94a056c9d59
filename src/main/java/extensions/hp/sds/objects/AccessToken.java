/*
 * Holds a bearer token and its expiry as read from a token response, skipping unknown JSON fields.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken {
	public String access_token;
	public String scope;
	public int expires_in;
	public Calendar expires;

	public AccessToken() {

	}

	/**
	 * Compares only expires with the current time; expires_in is not read here.
	 */
	public boolean isValid() {
		return expires.after(Calendar.getInstance());
	}

}
