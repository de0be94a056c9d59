/*
 * Describes one firmware image release with its title, versions and release date.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.base.mapper.DateTimeAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class FirmwareInfo {
	public String Title;
	public String Description;
	public String BuildVersion;
	public String DateCode;
	/**
	 * JSON uses the key Date for this field and XML goes through DateTimeAdapter, while the other
	 * fields keep their own names.
	 */
	@JsonProperty("Date")
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	public Date ReleaseDate;
	public String ReleaseVersion;
}
