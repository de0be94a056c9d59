/*
 * Converts between JSON and Java objects with one shared Jackson ObjectMapper, used by ERSApi and
 * ERSConnection to parse server responses. The mapper is built on first use with auto-close turned
 * off for input and output, so the streams passed in stay open and belong to the caller. The
 * access-token readers also stamp each token with an absolute expiry time computed from its
 * expires_in seconds. The string variants encode the text as UTF-8 and parse it as a byte stream.
 */
package extensions.epson.ers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import extensions.epson.ers.objects.AccessToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//####################################################################################################################################################
public class ERSJson {

	/**
	 * Shared mapper created lazily, under a lock so that no caller gets it before it is set up.
	 */
	private static ObjectMapper mapper = null;
	
	//################################################################################################################################################

	private static synchronized ObjectMapper getMapper()
	{
		if(mapper == null)
		{
			//create the mapper on first use; streams are left open for the caller
			mapper = new ObjectMapper();
			// Without these, readValue would close the HTTP input stream after parsing and
			// writeValue would close the caller's output stream.
			mapper.getFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
			mapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		}
		//return the mapper
		return mapper;
	}

	//################################################################################################################################################

	public static AccessToken getAccessToken(InputStream jsonStream) 
			throws JsonParseException, JsonMappingException, IOException
	{
		ObjectMapper mapper = getMapper();
		AccessToken token = mapper.readValue(jsonStream, AccessToken.class);
		// Expiry is the parse time plus expires_in seconds, e.g. expires_in 3600 gives an expiry
		// one hour after parsing.
		token.expires = Calendar.getInstance();
		token.expires.add(Calendar.SECOND, token.expires_in);
		return token; 
	}

	//################################################################################################################################################

	public static AccessToken getAccessToken(String json) 
			throws JsonParseException, JsonMappingException, IOException
	{
		ObjectMapper mapper = getMapper();
		// The string is turned into UTF-8 bytes, which the mapper reads.
		InputStream jsonStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		AccessToken token = mapper.readValue(jsonStream, AccessToken.class);
		token.expires = Calendar.getInstance();
		token.expires.add(Calendar.SECOND, token.expires_in);
		return token; 
	}
	
	//################################################################################################################################################

	public static <T> T fromJSONStream(InputStream jsonStream, Class<?> superClass, Class<?> genericClass) throws Exception
	{
		T data = null;
		ObjectMapper mapper = getMapper();
		// Builds superClass parameterized by genericClass, e.g. a List class and
		// DeviceStatusPageURL give a list of DeviceStatusPageURL; the result is cast unchecked to
		// T, so a mismatched T fails only where the caller uses it.
		data = mapper.readValue(jsonStream, mapper.getTypeFactory().constructParametrizedType(superClass, superClass, genericClass));
		return data;
	}
	
	//################################################################################################################################################

	public static <T> T fromJSONStream(InputStream jsonStream, Class<T> type) throws Exception
	{
		ObjectMapper mapper = getMapper();
		T result = mapper.readValue(jsonStream, type);
		return result;
	}
	
	//################################################################################################################################################

	public static <T> T fromJSON(String json, Class<T> type) throws Exception
	{
		// Wraps the string as UTF-8 bytes and hands them to the stream reader.
		InputStream jsonStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		T result = fromJSONStream(jsonStream, type);
		return result;
	}
	
	//################################################################################################################################################

	public static <T> List<T> arrayFromJSONStream(InputStream jsonStream, Class<T> type) 
			throws JsonParseException, JsonMappingException, IOException
	{
		ObjectMapper mapper = getMapper();
		// Builds ArrayList<type>, so a JSON array becomes an ArrayList whose elements are of the
		// given type.
		JavaType javaType = mapper.getTypeFactory().constructCollectionType(ArrayList.class, type);
		List<T> list = mapper.readValue(jsonStream, javaType);
		return list;
	}
	
	//################################################################################################################################################

	public static String toJSON(Object object)
			throws JsonGenerationException, JsonMappingException, IOException 
	{
		ByteArrayOutputStream jsonStream = new ByteArrayOutputStream();
		// The byte buffer is left open by the mapper, which does no harm for an in-memory stream.
		toJSONStream(object, jsonStream);

		// The mapper writes UTF-8.
		return jsonStream.toString(StandardCharsets.UTF_8);
	}
	
	//################################################################################################################################################

	public static void toJSONStream(Object object, OutputStream jsonStream)
			throws JsonGenerationException, JsonMappingException, IOException
	{
		ObjectMapper mapper = getMapper();
		// Writes without closing the given stream, so the caller may keep writing or close it.
		mapper.writeValue(jsonStream, object);
	}
}
//####################################################################################################################################################
