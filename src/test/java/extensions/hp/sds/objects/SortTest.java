/*
 * Checks sortBy on EventLog and FirmwareInfoFrame with hand-built lists and no service. The map
 * gives a field name and a direction, and the list is reordered in place.
 */
package extensions.hp.sds.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SortTest {
	private static EventCode event(String code, int sequence) {
		EventCode e = new EventCode();
		e.EventCode = code;
		e.SequenceNumber = sequence;
		return e;
	}

	private static FirmwareInfo firmware(String version) {
		FirmwareInfo f = new FirmwareInfo();
		f.ReleaseVersion = version;
		return f;
	}

	@Test
	void eventLogSortsNumbersByValueAscendingAndOtherwiseDescending() {
		EventLog log = new EventLog();
		// An ArrayList because sortBy reorders the list itself, which List.of would not allow.
		log.EventCodes = new ArrayList<>(List.of(event("b", 10), event("c", 9), event("a", 100)));

		// Numbers sort by value (9, 10, 100), not as text, which would give 10, 100, 9. The
		// lower-case "asc" is accepted as well.
		log.sortBy(Map.of("SequenceNumber", "asc"));
		assertEquals(List.of(9, 10, 100), log.EventCodes.stream().map(e -> e.SequenceNumber).collect(Collectors.toList()));

		log.sortBy(Map.of("EventCode", "DESC"));
		assertEquals(List.of("c", "b", "a"), log.EventCodes.stream().map(e -> e.EventCode).collect(Collectors.toList()));

		// a Thursday, a Friday and a Monday, which sort by time and not by their text
		log.EventCodes.get(2).EventDate = Date.from(Instant.parse("2026-11-19T09:30:00Z"));
		log.EventCodes.get(0).EventDate = Date.from(Instant.parse("2026-11-20T09:30:00Z"));
		log.EventCodes.get(1).EventDate = Date.from(Instant.parse("2026-11-30T09:30:00Z"));
		// Dates compare as instants: the 19th, 20th and 30th go to "a", "c" and "b", giving a, c,
		// b.
		log.sortBy(Map.of("EventDate", "ASC"));
		assertEquals(List.of("a", "c", "b"), log.EventCodes.stream().map(e -> e.EventCode).collect(Collectors.toList()));
	}

	@Test
	void firmwareInfoSortsByTheNamedFieldAndKeepsOrderForAnUnknownOne() {
		FirmwareInfoFrame frame = new FirmwareInfoFrame();
		frame.FirmwareImageInfo = new ArrayList<>(List.of(firmware("2.0"), firmware("10.0"), firmware("1.0")));

		// Versions are text, so "10.0" sorts between "1.0" and "2.0".
		frame.sortBy(Map.of("ReleaseVersion", "ASC"));
		assertEquals(List.of("1.0", "10.0", "2.0"), frame.FirmwareImageInfo.stream().map(f -> f.ReleaseVersion).collect(Collectors.toList()));

		// A field that does not exist leaves the previous order as it was and does not throw.
		frame.sortBy(Map.of("NoSuchField", "ASC"));
		assertEquals(List.of("1.0", "10.0", "2.0"), frame.FirmwareImageInfo.stream().map(f -> f.ReleaseVersion).collect(Collectors.toList()));
	}
}
