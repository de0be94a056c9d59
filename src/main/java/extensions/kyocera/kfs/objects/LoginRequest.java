package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginRequest extends RequestBody
{
    public String id;
    public String password;
    /**
     * A Boolean object, so it is left out of the body while null.
     */
    public Boolean isPersistent; //Indicates whether the connection information is kept through reopening the browser.
    public String timeZone;
}
