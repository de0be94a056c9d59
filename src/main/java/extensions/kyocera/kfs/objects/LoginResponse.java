/*
 * Login reply with user details, a password policy block and a status. Boolean wrappers stay null
 * when the reply omits them and are then left out on output.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginResponse
{
    public String userId;
    public String defaultScreenPath;
    public Boolean isTemporaryPassword;
    public elementPasswordPolicies passwordPolicies;
    public RequestStatus status;

    /**
     * Starts as an empty string, so unlike the other fields NON_NULL never omits it unless it is
     * set to null.
     */
    public String cookies = ""; 

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @XmlRootElement
    public class elementPasswordPolicies
    {
        public int minimumLength;

        public Boolean isRequiredNumbers;
        public Boolean isRequiredSpecialCharacter;
        public Boolean isRequiredUppercase;
        public Boolean isRequiredLowercase;
    }
}
