/*
 * Describes one event reported for a device and renders it as multi-line text. Null fields are
 * left out of both JSON output and that text.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import components.base.mapper.DateTimeAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class EventCode {
	public String EventType;
	public String EventCode;
	/**
	 * XML reads and writes this date through DateTimeAdapter.
	 */
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	public Date EventDate;
	public String EventDescription;
	public int SequenceNumber;
	public int EventOccurrences;
	public int TotalImpressions;
	public String FirmwareVersion;
	public String Link;

	/**
	 * Each String or date field appears only when non-null, while the three int counters always
	 * appear, each entry followed by a comma, a space and \r. EventDescription is not included.
	 * For EventCode E1 with everything else unset, the result is EventCodes [\rEventCode=E1,
	 * \rSequenceNumber=0, \rEventOccurrences=0, \rTotalImpressions=0, \r]\r.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EventCodes [\r");
		if (EventType != null) {
			builder.append("EventType=");
			builder.append(EventType);
			builder.append(", \r");
		}
		if (EventCode != null) {
			builder.append("EventCode=");
			builder.append(EventCode);
			builder.append(", \r");
		}
		if (EventDate != null) {
			builder.append("EventDate=");
			builder.append(EventDate);
			builder.append(", \r");
		}
		builder.append("SequenceNumber=");
		builder.append(SequenceNumber);
		builder.append(", \r");
		builder.append("EventOccurrences=");
		builder.append(EventOccurrences);
		builder.append(", \r");
		builder.append("TotalImpressions=");
		builder.append(TotalImpressions);
		builder.append(", \r");
		if (FirmwareVersion != null) {
			builder.append("FirmwareVersion=");
			builder.append(FirmwareVersion);
			builder.append(", \r");
		}
		if (Link != null) {
			builder.append("Link=");
			builder.append(Link);
			builder.append(", \r");
		}
		builder.append("]\r");
		return builder.toString();
	}

}
