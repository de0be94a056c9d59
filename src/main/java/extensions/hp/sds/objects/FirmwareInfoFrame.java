/*
 * Holds the firmware images listed for one device model and sorts them in place by one named
 * property. sortBy passes the first map entry to StringSortComparator as property and direction.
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
public class FirmwareInfoFrame {
	public int DeviceId;
	public String ModelName;
	public List<FirmwareInfo> FirmwareImageInfo;

	/**
	 * The values are compared as strings. Integer and Long values are zero-padded to 12 digits so
	 * they order by number; for example, 42 becomes 000000000042. Dates compare by their time,
	 * padded the same way to 20 digits.
	 */
	public class StringSortComparator implements Comparator<FirmwareInfo> {
		private String property;
		private String direction;

		public StringSortComparator(String property, String direction) {
			this.property = property;
			this.direction = direction;

		}

		@Override
		public int compare(FirmwareInfo o1, FirmwareInfo o2) {
			// Both values start empty, so a missing value on either side compares as the empty
			// string.
			String val1 = "";
			String val2 = "";
			// Only a default branch exists, so every property shares one path. Lower-casing
			// affects the switch alone, and BeanUtils receives the name as given.
			switch (property.toLowerCase()) {
			default:
				try {
					// An IllegalAccessException or NoSuchFieldException from either lookup skips
					// every assignment, leaving both values empty so the pair compares equal.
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
			// ASC in any letter case sorts ascending, and every other direction swaps the operands
			// for descending order.
			if (direction.toUpperCase().equals("ASC"))
				return val1.compareTo(val2);
			else
				return val2.compareTo(val1);
		}
	}

	/**
	 * Only the first map entry counts, and an empty map throws NoSuchElementException from next().
	 * FirmwareImageInfo is reordered in place rather than copied.
	 */
	public void sortBy(Map<String, String> sort) {
		Collections.sort(FirmwareImageInfo,
				new StringSortComparator(sort.entrySet().iterator().next().getKey(), sort.entrySet().iterator().next().getValue()));
	}
}
