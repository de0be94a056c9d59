/*
 * Generic envelope pairing a TotalCount with a Results list that starts out empty; unknown JSON
 * fields are ignored.
 */
package extensions.hp.sds;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class SDSResult<T> {
	public int		TotalCount;
	public List<T> 	Results = new ArrayList<>();
 }
