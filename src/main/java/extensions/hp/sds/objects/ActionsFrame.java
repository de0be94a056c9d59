/*
 * Wraps a list of Actions together with the device and message they came from.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class ActionsFrame {
	public String MessageId;
	public Date CreationDate;
	/**
	 * Primitive int, so a missing id reads as 0 and is still written under NON_NULL.
	 */
	public int DeviceId;
	public String ModelName;
	public String ProductNumber;
	public List<Actions> Actions;
}
