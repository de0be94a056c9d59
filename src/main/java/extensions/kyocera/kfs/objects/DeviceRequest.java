/*
 * Device request that names one device; a null device is left out of JSON, and the inherited
 * attribute lists are still sent.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceRequest extends DeviceRequestBody
{
    public String device;

}
