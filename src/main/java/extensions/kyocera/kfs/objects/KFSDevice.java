/*
 * One device record from a device query reply: its owning group id, device id, an attribute block
 * and a counter block, with a maintenance kit block nested inside the attributes. DeviceResponse's
 * lookups read serialNumber, hostname, ipAddress and macAddress from the attribute block. Unknown
 * JSON keys are skipped at every level. Primitive fields fall back to 0 when their key is missing,
 * so a 0 cannot be told apart from an absent value.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class KFSDevice
{
    public String groupId;
    public String deviceId;

    /**
     * Field names in this block match the ids DeviceRequestBody requests, so requested values land
     * here. registrationType has no field, so ignoreUnknown drops it on read.
     */
    public deviceAttributes attributes;
    /**
     * Each field is read from the JSON key of the same name inside the reply's counters object.
     */
    public deviceCounter counters;

    @XmlRootElement
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public class deviceAttributes
    {
        public String manufacturer;
        public String modelName;

        public String serialNumber;
        public String hostname;

        public String ipAddress;
        public String macAddress;
        public int managementStatus;

        public String systemFWVersion;
        public String engineFWVersion;

        /**
         * Held as a long, so values above 2147483647 still fit.
         */
        public long lastUpdate;

        public int blackTonerLevel;
        public int cyanTonerLevel;
        public int magentaTonerLevel;
        public int yellowTonerLevel;
        public int wasteTonerStatus;

        public String blackTonerSerialNumber;
        public String cyanTonerSerialNumber;
        public String magentaTonerSerialNumber;
        public String yellowTonerSerialNumber;

        public String assetNumber;
        /**
         * Null when the reply omits maintenanceKit, unlike the int fields beside it, which read as
         * 0.
         */
        public deviceMaintenanceKit maintenanceKit;


        /**
         * Each kit or cassette has a value field and a matching Preset field. Kits A to E and
         * cassettes 1 to 7 give twelve pairs, all ints defaulting to 0.
         */
        @XmlRootElement
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public class deviceMaintenanceKit
        {
            public int maintenanceKitA;
            public int maintenanceKitAPreset;

            public int maintenanceKitB;
            public int maintenanceKitBPreset;

            public int maintenanceKitC;
            public int maintenanceKitCPreset;

            public int maintenanceKitD;
            public int maintenanceKitDPreset;

            public int maintenanceKitE;
            public int maintenanceKitEPreset;

            public int maintenanceKitCassette1;
            public int maintenanceKitCassette1Preset;

            public int maintenanceKitCassette2;
            public int maintenanceKitCassette2Preset;

            public int maintenanceKitCassette3;
            public int maintenanceKitCassette3Preset;

            public int maintenanceKitCassette4;
            public int maintenanceKitCassette4Preset;

            public int maintenanceKitCassette5;
            public int maintenanceKitCassette5Preset;

            public int maintenanceKitCassette6;
            public int maintenanceKitCassette6Preset;

            public int maintenanceKitCassette7;
            public int maintenanceKitCassette7Preset;
        }
    }

    /**
     * All counters are ints, so a JSON value above 2147483647 makes Jackson reject the reply with
     * an out-of-range error instead of wrapping.
     */
    @XmlRootElement
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public class deviceCounter
    {
        public int copierBw;
        public int copierFullColor;
        public int copierColorTotal;
        public int copierSingleColor;
        public int copierTotal;

        public int printerBw;
        public int printerFullColor;
        public int printerColorTotal;
        public int printerTotal;

        public int faxBw;
        public int faxTotal;

        public int blackWhite;
        public int fullColor;
        public int color;
        public int singleColor;
        public int simplexTotal;
        public int duplexTotal;
        public int total;
        public int a3Bw;
        public int a3FullColor;
        public int a3SingleColor;
        public int a3Total;
        public int a3ColorTotal;
        public int a4Bw;
        public int a4FullColor;
        public int a4SingleColor;
        public int a4Total;
        public int a4ColorTotal;
        public int other1Bw;
        public int other1FullColor;
        public int other1SingleColor;
        public int other1Total;
        public int other1ColorTotal;
        public int other2Bw;
        public int other2FullColor;
        public int other2SingleColor;
        public int other2Total;
        public int other2ColorTotal;

        public int copierScanTotal;
        public int faxScanTotal;
        public int otherScanTotal;
        public int scanTotal;

        public int lifecountTotal;
        public int colorLifeCounter;

        /**
         * The only long in this block. Public fields map by their exact name under default
         * settings, so the JSON key must be spelled with a capital T.
         */
        public long Timestamp;
    }
}
