/*
 * Holds a device query reply: a list of KFSDevice records plus a RequestStatus. Four lookups scan
 * the list in order and return the first device whose chosen attribute (serial number, hostname,
 * IP or MAC) equals the argument, ignoring case. Each returns null when StringUtils.isNullOrEmpty
 * flags the argument or when nothing matches. devices, and each device's attributes, must be
 * non-null, or the scan throws NullPointerException.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import components.base.utils.StringUtils;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceResponse
{
    public List<KFSDevice> devices;
    public RequestStatus status;

    /**
     * Both sides are lowercased before equals, so "AB12CD" matches a stored "ab12cd". Devices
     * whose serial number isNullOrEmpty flags are skipped, and the first match in list order wins.
     */
    public KFSDevice getBySerialNo(String sn) throws InterruptedException
    {
        if(StringUtils.isNullOrEmpty(sn))
            return null;

        for(KFSDevice n:
                this.devices)
        {
            if(!StringUtils.isNullOrEmpty(n.attributes.serialNumber)
                    && n.attributes.serialNumber.toLowerCase().equals(sn.toLowerCase()))
                return n;
        }

        return null;
    }

    public KFSDevice getByHostname(String hostname) throws InterruptedException
    {
        if(StringUtils.isNullOrEmpty(hostname))
            return null;

        for(KFSDevice n:
                this.devices)
        {
            if(!StringUtils.isNullOrEmpty(n.attributes.hostname)
                    && n.attributes.hostname.toLowerCase().equals(hostname.toLowerCase()))
                return n;
        }

        return null;
    }

    public KFSDevice getByIp(String ip) throws InterruptedException
    {
        if(StringUtils.isNullOrEmpty(ip))
            return null;

        for(KFSDevice n:
                this.devices)
        {
            if(!StringUtils.isNullOrEmpty(n.attributes.ipAddress)
                    && n.attributes.ipAddress.toLowerCase().equals(ip.toLowerCase()))
                return n;
        }

        return null;
    }

    /**
     * Only case is ignored, so separators must agree: "AA:BB" does not match "aa-bb".
     */
    public KFSDevice getByMac(String mac) throws InterruptedException
    {
        if(StringUtils.isNullOrEmpty(mac))
            return null;

        for(KFSDevice n:
                this.devices)
        {
            if(!StringUtils.isNullOrEmpty(n.attributes.macAddress)
                    && n.attributes.macAddress.toLowerCase().equals(mac.toLowerCase()))
                return n;
        }

        return null;
    }
}
