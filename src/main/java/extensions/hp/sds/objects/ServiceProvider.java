/*
 * A plain data holder for a service provider record, bound by JAXB and Jackson; unknown JSON
 * properties are ignored, and int fields stay 0 when absent.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
@SuppressWarnings("unused")
public class ServiceProvider
{
    public int Id;
    public int TenantId;
    public String Name;
    public int ParentId;
    public String Guid;
    public String ServiceProviderType;
}
