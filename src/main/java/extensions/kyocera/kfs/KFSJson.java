/*
 * Converts objects to and from JSON through one shared Jackson ObjectMapper that is built on first
 * use. The mapper does not close the streams it reads or writes, so a caller that passes a
 * connection stream still owns it and must close it. The String helpers go through byte streams
 * encoded as UTF-8.
 */
package extensions.kyocera.kfs;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class KFSJson { 

	/**
	 * Built once by getMapper, then shared by all callers; Jackson's ObjectMapper may be used from
	 * several threads once configured.
	 */
	private static ObjectMapper mapper = null;
	
	/**
	 * Lazy setup, synchronized so that no thread gets the mapper before it is configured.
	 */
	private static synchronized ObjectMapper getMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.getFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
			mapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		}
		
		return mapper;
	}

	/**
	 * Reads a generic type such as Wrapper<Item>: superClass serves as both the raw and the
	 * parametrized class, and genericClass is its single type argument. The result is cast to T
	 * without a check.
	 */
	public static <T> T fromJSONStream(InputStream jsonStream, Class<?> superClass, Class<?> genericClass) throws Exception {
		T data = null;
		ObjectMapper mapper = getMapper();
		data = mapper.readValue(jsonStream, mapper.getTypeFactory().constructParametrizedType(superClass, superClass, genericClass));
		return data;
	 }

	 public static <T> T fromJSONStream(InputStream jsonStream, Class<T> clazz) throws Exception {
		ObjectMapper mapper = getMapper();
		T r = mapper.readValue(jsonStream, clazz);
		return r;
	 }

	 public static <T> T fromJSON(String json, Class<T> clazz) throws Exception {
		// UTF-8 bytes, as toJSON reads them.
		InputStream jsonStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		T r = fromJSONStream(jsonStream, clazz);
		return r;
	 }

	/**
	 * Expects a top-level JSON array and returns an ArrayList of elementClass, so [{...},{...}]
	 * gives a list of two elements.
	 */
	public static <T> List<T> arrayFromJSONStream( InputStream jsonStream, Class<T> elementClass) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = getMapper();
		JavaType type = mapper.getTypeFactory().constructCollectionType(ArrayList.class, elementClass);
		List<T> r = mapper.readValue(jsonStream, type);
		return r;
	}

	public static String toJSON(Object object) throws JsonGenerationException, JsonMappingException, IOException {
		ByteArrayOutputStream jsonStream = new ByteArrayOutputStream();
		KFSJson.toJSONStream(object, jsonStream);
		// Jackson writes UTF-8 to an OutputStream by default, so decoding the buffer as UTF-8
		// gives back the text.
		return jsonStream.toString(StandardCharsets.UTF_8);
	}

	public static void toJSONStream(Object object, OutputStream jsonStream) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = getMapper();
		mapper.writeValue(jsonStream, object);
	}

}
