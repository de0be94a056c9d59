/*
 * One group record from a group query reply: its id plus an attribute block of contact, address
 * and device-count fields. GroupResponse.getById matches on groupId, and renderTree prints
 * groupName and managedDeviceCount from this block.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class KFSGroup
{
    public String groupId;
    public groupAttributes attributes;

    @XmlRootElement
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public class groupAttributes
    {
        /**
         * Primitive fields such as expired and the counts read as false or 0 when the key is
         * absent.
         */
        public boolean expired;
        public long expiryDate;
        public String groupName;
        public int groupLabel;
        public int groupType;
        public String accessCode;
        public String customerName;

        public String emailAddress;
        public String phoneNumber;
        public String street1;
        public String street2;

        public String city;
        public String stateProvince;
        public String zipCode;
        public String country;

        public String customerId;
        public int dateFormat;
        public int totalDeviceCount;

        public int managedDeviceCount;
        public int unmanagedDeviceCount;
        public int archivedDeviceCount;
        public int pendingDeviceCount;
    }
}
