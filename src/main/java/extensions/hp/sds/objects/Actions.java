/*
 * Describes one action reported for a device, with its status history, predictive figures and
 * customer-reported problem kept in nested types. Null fields are left out when written to JSON,
 * and unknown incoming fields are skipped.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class Actions {
	public String Id;
	public String Code;
	public String ActionType;
	public String EventCodeContext;
	/**
	 * Named Date in XML through the XmlElement annotation, while the Java field keeps the name
	 * ActionDate.
	 */
	@XmlElement(name = "Date")
	public Date ActionDate;
	public String Severity;
	public String CurrentState;
	public List<StatusReportsClass> StatusReports;
	public String Title;
	public String Description;
	public String MeanTimeToRepair;
	public String ServiceLevel;
	public List<String> Tools;
	public List<String> Parts;
	public String Link;
	/**
	 * A primitive, so it reads 0 when absent and is written even under NON_NULL.
	 */
	public int TotalImpressions;
	public String FirmwareVersion;
	public PredictiveDataClass PredictiveData;
	public CustomerReportedProblemDataClass CustomerReportedProblemData;

	@XmlRootElement
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(Include.NON_NULL)
	public static class PredictiveDataClass {
		/**
		 * Both ints default to 0 when missing and are always written.
		 */
		public int Probability;
		public int DayWindow;
	}

	@XmlRootElement
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(Include.NON_NULL)
	public static class CustomerReportedProblemDataClass {
		public String Category;
		public String Subcategory;
		public String Details;
	}

	@XmlRootElement
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(Include.NON_NULL)
	public static class StatusReportsClass {
		public String Severity;
		public String State;
		public String Comments;
		public Date Updated;
	}
}
