/*
 * Holds a message's list of EventCode entries, renders it as text, and sorts that list in place by
 * one named property. sortBy takes the first map entry as property and direction and hands them to
 * StringSortComparator. The comparator reads the property from each entry by name through
 * BeanUtils and compares the results as strings.
 */
package extensions.hp.sds.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class EventLog {
	public String MessageId;
	public String CreationDate;
	public List<EventCode> EventCodes;

	/**
	 * EventCodes is appended through the list's own toString, so each entry's multi-line text
	 * appears inside it, with no \r before the closing bracket.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EventLogs [\r");
		if (MessageId != null) {
			builder.append("MessageId=");
			builder.append(MessageId);
			builder.append(", \r");
		}
		if (CreationDate != null) {
			builder.append("CreationDate=");
			builder.append(CreationDate);
			builder.append(", \r");
		}
		if (EventCodes != null) {
			builder.append("EventCodes=");
			builder.append(EventCodes);
		}
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Values are compared as strings. Integer and Long values are padded with zeros to 12
	 * characters so they sort by number; for example, 9 becomes 000000000009 and sorts before
	 * 000000000010. Negative numbers and other numeric types fall outside this. Dates compare by
	 * their time, padded the same way to 20 digits.
	 */
	public class StringSortComparator implements Comparator<EventCode> {
		private String property;
		private String direction;

		public StringSortComparator(String property, String direction) {
			this.property = property;
			this.direction = direction;

		}

		@Override
		public int compare(EventCode o1, EventCode o2) {
			String val1 = "";
			String val2 = "";
			// The switch has only a default branch, so every property takes the same path. The
			// lower-cased name feeds only the switch, and the lookup gets the name as given.
			switch (property.toLowerCase()) {
			default:
				try {
					// If either lookup throws, control jumps past every assignment, so both values
					// stay empty and the pair compares equal.
					Object op1 = BeanUtils.getProperty(o1, property);
					Object op2 = BeanUtils.getProperty(o2, property);
					if (op1 != null) {
						if (op1.getClass() == Integer.class || op1.getClass() == Long.class) {
							if (op1 != null)
								val1 = StringUtils.padLeft(op1.toString(), "0", 12);
						} else if (op1 instanceof Date) {
							val1 = StringUtils.padLeft(String.valueOf(((Date) op1).getTime()), "0", 20);
						} else {
							if (op1 != null)
								val1 = op1.toString();
						}
					}
					if (op2 != null) {
						if (op2.getClass() == Integer.class || op2.getClass() == Long.class) {
							if (op2 != null)
								val2 = StringUtils.padLeft(op2.toString(), "0", 12);
						} else if (op2 instanceof Date) {
							val2 = StringUtils.padLeft(String.valueOf(((Date) op2).getTime()), "0", 20);
						} else {
							if (op2 != null)
								val2 = op2.toString();
						}
					}
				} catch (IllegalAccessException | NoSuchFieldException exc) {
				}
			}
			// Any direction other than ASC, in any letter case, swaps the operands to sort
			// descending.
			if (direction.toUpperCase().equals("ASC"))
				return val1.compareTo(val2);
			else
				return val2.compareTo(val1);
		}
	}

	/**
	 * Only the first map entry is used. An empty map makes next() throw NoSuchElementException,
	 * and the sort reorders EventCodes in place.
	 */
	public void sortBy(Map<String, String> sort) {

		Collections.sort(EventCodes, new StringSortComparator(sort.entrySet().iterator().next().getKey(), sort.entrySet().iterator().next().getValue()));
	}
}
