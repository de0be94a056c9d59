/*
 * JAXB root that wraps a string map; the constructor creates subHash, so it starts empty rather
 * than null.
 */
package extensions.kyocera.kfs.objects;

import java.util.Hashtable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SHashtable 
{
    @XmlElement
    public Hashtable<String,String> subHash;
    public SHashtable ()
    {
        subHash = new Hashtable<String,String>();
    }
}
