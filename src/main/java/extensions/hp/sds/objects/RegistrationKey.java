/*
 * A plain data holder for a registration key, bound by JAXB and Jackson; unknown JSON properties
 * are skipped on read.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
@SuppressWarnings("unused")
public class RegistrationKey
{
    public int CustomerId;
    public String Value;
    public String SuppliedSeedValue;
}
