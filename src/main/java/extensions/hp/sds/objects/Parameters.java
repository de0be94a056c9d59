/*
 * A settings bean that JAXB and Jackson map to and from XML or JSON. Unknown JSON properties are
 * ignored on read, and null fields are left out on write. Flags and threshold strings sit on the
 * outer class, while three collection schedules and a firmware schedule each use the nested
 * PrefParams record. Fields keep Java defaults (false or null) until init() fills in a baseline.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unused")
public class Parameters
{
    /**
     * Primitive booleans are always written, since NON_NULL only drops nulls; a property missing
     * from the JSON leaves the Java default of false.
     */
    public boolean EnableAutomaticConnectorUpdates;
    public boolean EnableRemoteEws;
    public boolean CSRFProtection;
    public boolean EnableDeviceAnnouncement;
    public boolean DnsPreferred;

    public PrefParams AutoTelemetryCollection;
    public PrefParams AutoConsumablesUsageCollection;
    public PrefParams AutoRetrieveDeviceData;

    public String[] RemoteEwsAuthorizedUsers;

    public String ConnectorNeedsAttentionThreshold;
    public String DeviceOfflineThreshold;
    public String ConnectorAffinityOfflineThreshold;

    /**
     * init() leaves this null, so under NON_NULL it is omitted from the JSON until something sets
     * it.
     */
    public PrefParams AutoFirmwareSolutionsCollection;
    
    /**
     * Schedule settings shared by every collection field; the serializers create instances through
     * the explicit no-argument constructor.
     */
    @XmlRootElement
    @JsonIgnoreProperties(ignoreUnknown=true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PrefParams
    {
        public boolean Enabled;
        public String Interval;
        public String ConfigItems;
        public String OperationType;

        public PrefParams()
        {
        }
    }
    
    /**
     * Sets a baseline: connector updates and DNS preference on, the other three flags off, and the
     * three collection schedules enabled with one shared interval string. ConfigItems,
     * OperationType, the thresholds, the authorized users and the firmware schedule all stay null.
     */
    public void init()
    {
        EnableAutomaticConnectorUpdates = true;
        EnableRemoteEws = false;
        CSRFProtection = false;
        EnableDeviceAnnouncement = false;
        DnsPreferred = true;

        AutoTelemetryCollection = new PrefParams();
        AutoTelemetryCollection.Enabled = true;
        AutoTelemetryCollection.Interval = "01.00:00";
        AutoConsumablesUsageCollection = new PrefParams();
        AutoConsumablesUsageCollection.Enabled = true;
        AutoConsumablesUsageCollection.Interval = "01.00:00";
        AutoRetrieveDeviceData = new PrefParams();
        AutoRetrieveDeviceData.Enabled = true;
        AutoRetrieveDeviceData.Interval = "01.00:00";
    }
}
