/*
 * Carries a single link string read from JSON, ignoring unknown fields and leaving the link out of
 * output when it is null.
 */
package extensions.epson.ers.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceStatusPageURL
{
	public String link;
}
