/*
 * Adds a group id and an int scope to a device request; a null groupId is left out of JSON, while
 * scope is always written.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceListRequest extends DeviceRequestBody
{
    public String groupId;
    public int scope;
}
