/*
 * Holds one device record as exchanged in JSON or XML and renders it as a multi-line text dump,
 * with toString as its only method. Null String fields are skipped both on JSON output and in the
 * dump. The primitive int and boolean fields appear in both whatever their values, because they
 * have no null state.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class Device {
	public int Id;
	public String HostName;
	public String IPAddress;
	public String ModelName;
	public String SerialNumber;
	public String FirmwareVersion;
	public String CommunicationGroup;
	public String FirmwareDateCode;
	public String LastContactTime;
	public String MacAddress;
	public String DeviceIntrinsicAttributeId;
	public String ManufacturerName;
	public String DeviceModelSupportTypeId;
	public boolean IsAmvDevice;
	public String Guid;
	public String MskuAttributeState;
	public String ActivationStatus;
	public String GenuineHPCartridgeStatus;
	public boolean HasGenuineHPCartridges;
	public boolean IsOffline;
	public boolean IsWppDevice;
	public String WppCloudId;
	public int CurrentConnectorId;
	public String LicenseExpirationDate;
	public boolean IsLinkForDeviceEnabled;
	public boolean IsLinkForWebEnabled;
	public boolean IsLinkForDeviceSupported;
	public boolean IsLinkForWebSupported;

	/**
	 * Builds the text with a carriage return after entries. Each String field appears only when
	 * non-null, while Id, the booleans and CurrentConnectorId always appear. For Id 5, HostName p1
	 * and every other String null, the output starts Device [Id=5,  \rHostName=p1,
	 * \rIsAmvDevice=false,  \rHasGenuineHPCartridges=false, IsOffline=false, IsWppDevice=false,
	 * \rCurrentConnectorId=0,  \r and ends IsLinkForWebSupported=false,  \r]\r.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Device [Id=");
		builder.append(Id);
		// Separators are a comma, one or two spaces and \r rather than a newline. The spacing
		// varies between entries, so anything reading this text should not depend on the exact
		// gap.
		builder.append(",  \r");
		if (HostName != null) {
			builder.append("HostName=");
			builder.append(HostName);
			builder.append(", \r");
		}
		if (IPAddress != null) {
			builder.append("IPAddress=");
			builder.append(IPAddress);
			builder.append(", \r");
		}
		if (ModelName != null) {
			builder.append("ModelName=");
			builder.append(ModelName);
			builder.append(",  \r");
		}
		if (SerialNumber != null) {
			builder.append("SerialNumber=");
			builder.append(SerialNumber);
			builder.append(",  \r");
		}
		if (FirmwareVersion != null) {
			builder.append("FirmwareVersion=");
			builder.append(FirmwareVersion);
			builder.append(",  \r");
		}
		if (CommunicationGroup != null) {
			builder.append("CommunicationGroup=");
			builder.append(CommunicationGroup);
			builder.append(",  \r");
		}
		if (FirmwareDateCode != null) {
			builder.append("FirmwareDateCode=");
			builder.append(FirmwareDateCode);
			builder.append(",  \r");
		}
		if (LastContactTime != null) {
			builder.append("LastContactTime=");
			builder.append(LastContactTime);
			builder.append(",  \r");
		}
		if (MacAddress != null) {
			builder.append("MacAddress=");
			builder.append(MacAddress);
			builder.append(",  \r");
		}
		if (DeviceIntrinsicAttributeId != null) {
			builder.append("DeviceIntrinsicAttributeId=");
			builder.append(DeviceIntrinsicAttributeId);
			builder.append(",  \r");
		}
		if (ManufacturerName != null) {
			builder.append("ManufacturerName=");
			builder.append(ManufacturerName);
			builder.append(",  \r");
		}
		if (DeviceModelSupportTypeId != null) {
			builder.append("DeviceModelSupportTypeId=");
			builder.append(DeviceModelSupportTypeId);
			builder.append(",  \r");
		}
		// Primitive fields cannot be null, so they are printed without a check.
		builder.append("IsAmvDevice=");
		builder.append(IsAmvDevice);
		builder.append(",  \r");
		if (Guid != null) {
			builder.append("Guid=");
			builder.append(Guid);
			builder.append(",  \r");
		}
		if (MskuAttributeState != null) {
			builder.append("MskuAttributeState=");
			builder.append(MskuAttributeState);
			builder.append(",  \r");
		}
		if (ActivationStatus != null) {
			builder.append("ActivationStatus=");
			builder.append(ActivationStatus);
			builder.append(",  \r");
		}
		if (GenuineHPCartridgeStatus != null) {
			builder.append("GenuineHPCartridgeStatus=");
			builder.append(GenuineHPCartridgeStatus);
			builder.append(",  \r");
		}
		// These three booleans share one line, joined by a comma and a space, with a \r only after
		// IsWppDevice.
		builder.append("HasGenuineHPCartridges=");
		builder.append(HasGenuineHPCartridges);
		builder.append(", IsOffline=");
		builder.append(IsOffline);
		builder.append(", IsWppDevice=");
		builder.append(IsWppDevice);
		builder.append(",  \r");
		if (WppCloudId != null) {
			builder.append("WppCloudId=");
			builder.append(WppCloudId);
			builder.append(",  \r");
		}
		// Prints 0 when the connector id was never set.
		builder.append("CurrentConnectorId=");
		builder.append(CurrentConnectorId);
		builder.append(",  \r");
		if (LicenseExpirationDate != null) {
			builder.append("LicenseExpirationDate=");
			builder.append(LicenseExpirationDate);
			builder.append(",  \r");
		}
		builder.append("IsLinkForDeviceEnabled=");
		builder.append(IsLinkForDeviceEnabled);
		builder.append(",  \r");
		builder.append("IsLinkForWebEnabled=");
		builder.append(IsLinkForWebEnabled);
		builder.append(",  \r");
		builder.append("IsLinkForDeviceSupported=");
		builder.append(IsLinkForDeviceSupported);
		builder.append(",  \r");
		builder.append("IsLinkForWebSupported=");
		builder.append(IsLinkForWebSupported);
		builder.append(",  \r");
		// The last entry keeps its trailing comma before the closing bracket, and the result ends
		// with \r.
		builder.append("]\r");
		return builder.toString();
	}

}
