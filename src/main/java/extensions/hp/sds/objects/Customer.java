/*
 * Holds a customer record with its Preferences as a Parameters object.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class Customer {
	public int Id;
	public int TenantId;
	public int ServiceProviderId;
	public String Guid;
	public String ServiceProviderType;
	public String LicenseEndDate;
	public Parameters Preferences;

	/**
	 * Replaces any existing Preferences with a fresh Parameters object and then calls its init, so
	 * earlier preference values are dropped.
	 */
	public void initPrefs() {
		this.Preferences = new Parameters();
		Preferences.init();
	}
}
