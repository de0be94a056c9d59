/*
 * Shared body of device queries: the RequestBody routing fields plus two string lists,
 * deviceAttrIds and counters, sent with each query. The two methods below fill deviceAttrIds with
 * preset names. Both only append, so what the list ends up holding depends on which of them ran
 * and how often.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceRequestBody extends RequestBody
{
    /**
     * Both lists start empty rather than null, so NON_NULL never drops them, and a list nobody
     * fills is sent as an empty array.
     */
    public List<String> deviceAttrIds = new ArrayList<String>();
    public List<String> counters = new ArrayList<String>();

    /**
     * Appends 22 ids in a fixed order; calling it twice gives 44 entries, with each id repeated.
     */
    public void setDefaultDeviceAttributes()
    {
        this.deviceAttrIds.add("manufacturer");
        this.deviceAttrIds.add("modelName");
        this.deviceAttrIds.add("serialNumber");
        this.deviceAttrIds.add("hostname");
        this.deviceAttrIds.add("ipAddress");
        this.deviceAttrIds.add("macAddress");
        this.deviceAttrIds.add("managementStatus");

        this.deviceAttrIds.add("registrationType");
        this.deviceAttrIds.add("systemFWVersion");
        this.deviceAttrIds.add("engineFWVersion");

        this.deviceAttrIds.add("blackTonerLevel");
        this.deviceAttrIds.add("cyanTonerLevel");
        this.deviceAttrIds.add("magentaTonerLevel");
        this.deviceAttrIds.add("yellowTonerLevel");
        this.deviceAttrIds.add("wasteTonerStatus");

        this.deviceAttrIds.add("blackTonerSerialNumber");
        this.deviceAttrIds.add("cyanTonerSerialNumber");
        this.deviceAttrIds.add("magentaTonerSerialNumber");
        this.deviceAttrIds.add("yellowTonerSerialNumber");

        this.deviceAttrIds.add("maintenanceKit");
        this.deviceAttrIds.add("assetNumber");
        this.deviceAttrIds.add("lastUpdate");
    }

    /**
     * Appends a shorter set of 9 ids, without hostname, IP or toner levels. After
     * setDefaultDeviceAttributes the list holds 22 + 9 = 31 entries, with shared ids such as
     * serialNumber listed twice.
     */
    public void setListDeviceAttributes()
    {
        this.deviceAttrIds.add("manufacturer");
        this.deviceAttrIds.add("modelName");
        this.deviceAttrIds.add("serialNumber");
        this.deviceAttrIds.add("macAddress");
        this.deviceAttrIds.add("managementStatus");

        this.deviceAttrIds.add("blackTonerSerialNumber");
        this.deviceAttrIds.add("cyanTonerSerialNumber");
        this.deviceAttrIds.add("magentaTonerSerialNumber");
        this.deviceAttrIds.add("yellowTonerSerialNumber");
    }
}
