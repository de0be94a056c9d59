/*
 * Request body that lists group attribute ids; groupAttrIds starts as an empty list, so it is sent
 * as an empty array unless the caller adds ids.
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
public class GroupRequest extends RequestBody
{
    public List<String> groupAttrIds = new ArrayList<String>();
}
