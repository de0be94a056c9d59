/*
 * Base of every request body here. RequestTo and BODID carry fixed defaults that subclasses
 * inherit, while RequestFrom stays null and is omitted until set.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RequestBody
{
    public String RequestFrom;
    public String RequestTo = "KFS_EU";
    public String BODID = "Global_KFS_Pull_Login";
}
