/*
 * Wraps a String-to-Integer Hashtable as a JAXB root element so the map can be marshalled; the map
 * starts out empty.
 */
package extensions.hp.sds.objects;

import java.util.Hashtable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SHashtable
{
    @XmlElement
    public Hashtable<String, Integer>  deviceHash = new Hashtable<String, Integer>();
}
