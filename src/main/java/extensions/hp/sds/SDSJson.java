package extensions.hp.sds;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import extensions.hp.sds.objects.AccessToken;
import extensions.hp.sds.objects.CredentialStatus;
import extensions.hp.sds.objects.ServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * JSON helpers for SDS requests and responses, built on one shared Jackson mapper.
 */
public class SDSJson {
	private static ObjectMapper mapper = null;
	
	/**
	 * Lazy init, synchronized so that no thread gets the mapper before it is set up. Auto-close is
	 * disabled so callers keep ownership of the streams they pass in.
	 */
	private static synchronized ObjectMapper getMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
	        mapper.getFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
	        mapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		}
		return mapper;
	}
	
	// Escape a value for use inside a JSON string literal
	private static String escape(String value) {
		if (value == null) {
			return "null";
		}
		return new String(JsonStringEncoder.getInstance().quoteAsString(value));
	}
	
	
	public static AccessToken getAccessToken(InputStream jsonStream) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = getMapper();
		AccessToken r = mapper.readValue(jsonStream, AccessToken.class);
		// The expiry is computed from local time at parse; expires_in is in seconds.
		r.expires = Calendar.getInstance();
		r.expires.add(Calendar.SECOND, r.expires_in);
		return r;
	}
	
	/**
	 * Only Name, ParentId and a fixed EnableAMV preference are sent; other fields such as
	 * ServiceProviderType are not written.
	 */
	public static String fromServiceProvider(ServiceProvider provider) {
		// Note: the TenantId is not added
		
		String json = "{";
		json += "\"Name\":\"" + escape(provider.Name) + "\",";
		json += "\"ParentId\":" + provider.ParentId + ",";
		
		json += "\"Preferences\":{";
		json += "\"EnableAMV\":\"false\"";
		json += "}}";
		
		return json;
	}
	
	
	///////// Firmware Install
	
	// Build JSON for Firmware to install on a device
	public static String buildFirmwareVersion(String firmwareVersion) {
	    // {"FirmwareVersion":"@param"}
		
	    String json = "{";
	    json += "\"FirmwareVersion\":\"" + escape(firmwareVersion) + "\"";
	    json += "}";
	    return json;
	}
	
	//////////  Credentials
	
	public static String buildCredentials(String user, String password) {
	    String json = "{";
	    json += "\"UserName\":\"" + escape(user) + "\", ";
	    json += "\"Password\":\"" + escape(password) + "\"";
	    json += "}";
	    return json;
	}
	
	//////////  JSON Responses
	
	public static String getStatusUrl(String json) throws Exception {
		String result = "";		
		JsonNode tree = getMapper().readTree(json);
		// findPath returns a missing node rather than null, so when there is no StatusUrl the
		// result is the empty string from asText().
		JsonNode statusUrl = tree.findPath("StatusUrl");
		if (statusUrl != null) {
			result = statusUrl.asText();
		}
		return result;		
	}

	public static String getStatusUrl(InputStream jsonStream) throws Exception {
		String result = "";		
		JsonNode tree = getMapper().readTree(jsonStream);
		JsonNode statusUrl = tree.findPath("StatusUrl");
		if (statusUrl != null) {
			result = statusUrl.asText();
		}
		return result;		
	}
	
	public static String getEWSUrl(String json) throws Exception {
        String result = "";     
        JsonNode tree = getMapper().readTree(json);
        // Takes the first "Url" field found anywhere in the tree, at any depth.
        JsonNode ewsUrl = tree.findPath("Url");
        if (ewsUrl != null) {
            result = ewsUrl.asText();
        }
        return result;      
    }

	public static String getEWSUrl(InputStream jsonStream) throws Exception {
	    String result = "";     
	    JsonNode tree = getMapper().readTree(jsonStream);
	    JsonNode ewsUrl = tree.findPath("Url");
	    if (ewsUrl != null) {
	        result = ewsUrl.asText();
	    }
	    return result;      
	}
	
    /**
     * Types other than the four known ones are ignored. An entry without CredentialType or IsSet
     * makes findValue return null and throws.
     */
    public static CredentialStatus getDeviceCredentialStatus(InputStream jsonStream) throws Exception {
        CredentialStatus result = new CredentialStatus();
        
        JsonNode tree = getMapper().readTree(jsonStream);
        JsonNode n = tree.get("Results");
        if (n != null) {
            for (JsonNode o : n) {
                switch (o.findValue("CredentialType").asText()) {
                    case "SnmpV1V2Read":
                        result.SnmpV1V2ReadIsSet = o.findValue("IsSet").asBoolean();
                        break;
                    case "SnmpV1V2ReadWrite":
                        result.SnmpV1V2ReadWriteIsSet = o.findValue("IsSet").asBoolean();
                        break;
                    case "SnmpV3":
                        result.SnmpV3IsSet = o.findValue("IsSet").asBoolean();
                        break;
                    case "Admin":
                        result.AdminIsSet = o.findValue("IsSet").asBoolean();
                        break;
                }
            }
        }
        
        return result;
    }
	///// Generic converter to convert JSON from an Inputstream to a superClass parameterized with genericClass
	public static <T> T fromJSONStream(InputStream jsonStream, Class<?> superClass, Class<?> genericClass) throws Exception {
		T data = null;
		ObjectMapper mapper = getMapper();
		// Builds superClass<genericClass>, e.g. SDSResult<Customer> for a paged result.
		data = mapper.readValue(jsonStream, mapper.getTypeFactory().constructParametrizedType(superClass, superClass, genericClass));
		return data;
	}
	///// Generic converter to convert JSON to T  from an Inputstream
	public static <T> T fromJSONStream(InputStream jsonStream, Class<T> clazz) throws Exception {
		ObjectMapper mapper = getMapper();
		T r = mapper.readValue(jsonStream, clazz);
		return r;
	}
	
	///// Generic converter to convert JSON to T
	public static <T> T fromJSON(String json, Class<T> clazz) throws Exception {
		// The bytes are UTF-8, which Jackson detects.
		InputStream jsonStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		T r = fromJSONStream(jsonStream, clazz);
		return r;
	}

	
	///// Generic converter to convert JSON Array to List of T from an Inputstream
	public static <T> List<T> arrayFromJSONStream(InputStream jsonStream, Class<T> clazz) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = getMapper();
		JavaType type = mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
		List<T> r = mapper.readValue(jsonStream, type);
		return r;
	}
	
	///// Generic converter from T to JSON convert return as String
	public static String toJSON(Object object) throws JsonGenerationException, JsonMappingException, IOException {
		ByteArrayOutputStream jsonStream = new ByteArrayOutputStream();
		
		toJSONStream(object, jsonStream);
		// Jackson writes UTF-8.
		return jsonStream.toString(StandardCharsets.UTF_8);
	}
	///// Generic converter from T to JSON handle output stream
	public static void toJSONStream(Object object, OutputStream jsonStream) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = getMapper();
		mapper.writeValue(jsonStream, object);
	}
	
	  
}
