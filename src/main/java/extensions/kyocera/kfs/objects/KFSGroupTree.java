/*
 * Group hierarchy from a group reply: topGroups lists the root ids, and grpTreeData maps each id
 * to its child ids, which renderTree walks.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Hashtable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class KFSGroupTree
{
    public List<String> topGroups;
    public Hashtable<String, List<String>> grpTreeData;
}
