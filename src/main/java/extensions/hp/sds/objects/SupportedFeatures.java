/*
 * Holds, for each feature, an authorization value and a reason, both as strings, in one nested
 * Feature record per field. Jackson ignores unknown properties on read and omits null features on
 * write, so a feature absent from the input stays null rather than empty.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unused")
public class SupportedFeatures
{
    public Feature GetConfigItem;
    public Feature SetConfigItem;
    public Feature FWUpgrade;
    public Feature DiagnoseBeforeDispatch;
    public Feature TrainingOnDemand;
    public Feature PredictivePartsReplacement;
    public Feature RemoteEWS;            
    
    @XmlRootElement
    @JsonIgnoreProperties(ignoreUnknown=true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Feature
    {
        public String Authorized;
        public String Reason;
    }
}
