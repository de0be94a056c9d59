/*
 * Converts JAXB dateTime text to a Date by parsing with DatatypeConverter, and a Date back to text
 * by printing it.
 */
package components.base.mapper;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Binds a Date to an xsd:dateTime text such as 2024-05-01T10:15:00Z.
 */
public class DateTimeAdapter extends XmlAdapter<String, Date>
{
	@Override
	public Date unmarshal(String value)
	{
		return DatatypeConverter.parseDateTime(value).getTime();
	}

	@Override
	public String marshal(Date value)
	{
		// printDateTime takes a Calendar, so the Date is wrapped in one of the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value);
		return DatatypeConverter.printDateTime(calendar);
	}
}
