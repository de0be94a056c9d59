/*
 * Wraps a string-to-string Hashtable as an XML root element so it can be nested and serialized; it
 * starts empty.
 */
package extensions.epson.ers.objects;

import java.util.Hashtable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SHashtable
{
	@XmlElement
	public Hashtable<String, String> subHash;
	
	public SHashtable()
	{
		subHash = new Hashtable<String, String>();
	}
}
