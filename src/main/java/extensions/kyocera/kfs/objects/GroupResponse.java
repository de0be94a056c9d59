/*
 * Holds a group query reply: a flat list of KFSGroup records, a KFSGroupTree mapping parent ids to
 * child ids, and a status. getById finds a record in the flat list. renderTree walks the tree from
 * its top groups and calls getById twice per line to print each group's id, name and managed
 * device count. Each deeper level gets a longer arrow.
 */
package extensions.kyocera.kfs.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupResponse
{
    public KFSGroupTree grpTree;
    public List<KFSGroup> groups;
    public RequestStatus status;

    /**
     * Linear scan that returns the first group whose groupId equals id, or null. A null id matches
     * nothing, but a group with a null groupId throws NullPointerException before later entries
     * are checked.
     */
    public KFSGroup getById(String id)
    {
        for(KFSGroup group:
                this.groups)
        {
            if(group.groupId.equals(id))
                return group;
        }

        return null;
    }

    /**
     * Prints at most seven levels: the top groups plus six nested loops. Children of seventh-level
     * groups are never looked up, so deeper groups are left out. Every id reached must be in
     * groups, or getById returns null and the attribute access throws.
     */
    public String renderTree()
    {
        String res = "";
        for (String tg:
                this.grpTree.topGroups)
        {
            // One line per group, for example "* 7 - Sales with: 4 managed devices".
            res += "\n* " + tg + " - " + this.getById(tg).attributes.groupName + " with: " + this.getById(tg).attributes.managedDeviceCount + " managed devices" + "\n";

            // grpTreeData must hold a list, which may be empty, for every group printed on levels
            // one to six. A missing key gives null, and the for-each then throws
            // NullPointerException.
            for(String sg:
                    this.grpTree.grpTreeData.get(tg))
            {
                // Take top group 7 with child 12, named Berlin and holding 2 devices. The result
                // gains a blank line, the line for 7, then " -> 12 - Berlin with: 2 managed
                // devices".
                res += " -> " + sg + " - " + this.getById(sg).attributes.groupName + " with: " + this.getById(sg).attributes.managedDeviceCount + " managed devices" + "\n";

                for(String ssg:
                        this.grpTree.grpTreeData.get(sg))
                {
                    res += "  --> " + ssg + " - " + this.getById(ssg).attributes.groupName + " with: " + this.getById(ssg).attributes.managedDeviceCount + " managed devices" + "\n";

                    for(String sssg:
                            this.grpTree.grpTreeData.get(ssg))
                    {
                        res += "   ---> " + sssg + " - " + this.getById(sssg).attributes.groupName + " with: " + this.getById(sssg).attributes.managedDeviceCount + " managed devices" + "\n";

                        for(String ssssg:
                                this.grpTree.grpTreeData.get(sssg))
                        {
                            res += "    ----> " + ssssg + " - " + this.getById(ssssg).attributes.groupName + " with: " + this.getById(ssssg).attributes.managedDeviceCount + " managed devices" + "\n";

                            for(String sssssg:
                                    this.grpTree.grpTreeData.get(ssssg))
                            {
                                res += "     -----> " + sssssg + " - " + this.getById(sssssg).attributes.groupName + " with: " + this.getById(sssssg).attributes.managedDeviceCount + " managed devices" + "\n";

                                for(String ssssssg:
                                        this.grpTree.grpTreeData.get(sssssg))
                                {
                                    res += "      ------> " + ssssssg + " - " + this.getById(ssssssg).attributes.groupName + " with: " + this.getById(ssssssg).attributes.managedDeviceCount + " managed devices" + "\n";


                                }
                            }
                        }
                    }
                }
            }
        }

        return  res;
    }
}
