/*
 * Reports the state and result of one operation run for a customer account.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class OperationStatus {
	public int OperationId;
	public String Operation;
	public int UserAccountId;
	public int CustomerId;
	public Date CreatedTime;
	public Date LastUpdatedTime;
	public String Result;
	/**
	 * Typed as Object, so Jackson fills these with maps, lists or plain values that match the
	 * incoming JSON.
	 */
	public Object Details;
	public Object ResultDetails;
}
