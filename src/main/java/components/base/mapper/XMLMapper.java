package components.base.mapper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.XmlNameProcessors;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * XML persistence of the configs: public getter/setter pairs and the fields annotated for JAXB
 * are written; a getter without a setter is not. Map keys that are no XML names (numbers, ids
 * starting with a digit) are kept through Base64 element names.
 */
//####################################################################################################################################################
public class XMLMapper
{
	/**
	 * The mapper is built lazily under getMapper's lock and then shared; a configured Jackson
	 * mapper can be used by many threads.
	 */
	private static XmlMapper mapper = null;

	//################################################################################################################################################

	private static synchronized XmlMapper getMapper()
	{
		if(mapper == null)
		{
			// A getter without a setter, such as a derived value, is not written to the file.
			// Unknown elements are skipped, so a file holding properties this class lacks still
			// loads.
			mapper = XmlMapper.builder()
					.addModule(new JaxbAnnotationModule())
					.enable(MapperFeature.REQUIRE_SETTERS_FOR_GETTERS)
					.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
					.build();
			// The Base64 name processor makes keys like "7agent" or 1001 valid element names and
			// restores them on reading.
			mapper.setXmlNameProcessor(XmlNameProcessors.newBase64Processor());
		}
		return mapper;
	}

	//################################################################################################################################################

	public static String toXML(Object object) throws XMLStreamException, IOException
	{
		return getMapper().writeValueAsString(object);
	}

	//################################################################################################################################################

	public static <T> T fromXML(String xml, Class<T> type) throws XMLStreamException, IOException
	{
		return getMapper().readValue(xml, type);
	}

	//################################################################################################################################################

	public static void toXMLFile(String file, Object object) throws IOException
	{
		// The file is pretty-printed so it stays readable by hand; an existing file is
		// overwritten.
		getMapper().writerWithDefaultPrettyPrinter().writeValue(new File(file), object);
	}

	//################################################################################################################################################

	/**
	 * Reads the file into the given object, so its setters run on it.
	 */
	public static void updateFromXMLFile(String file, Object target) throws IOException
	{
		// Only values present in the file are set; anything the file leaves out keeps what the
		// target already held.
		getMapper().readerForUpdating(target).readValue(new File(file));
	}
}
//####################################################################################################################################################
