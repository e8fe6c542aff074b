/*
 * Drives the slot sign-up pages against a seven-slot cpsprojectsdemo fixture. The available-slots
 * page builds a select, and its option text is sent back unchanged to the take-slot page. That
 * page must then mark only that slot as taken. The schedule page lists the slots of a semester.
 * Failing input must report an error, leave the table as it was and give back any connection it
 * opened.
 */
package cps;

import static cps.WebApp.assertConnectionsBackTo;
import static cps.WebApp.connections;
import static cps.WebApp.page;
import static cps.WebApp.rows;
import static cps.WebApp.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DemoSlotsTest {

	private static final String AVAILABLE = "/cps714summer99-servlets/zenlebex/AvailableSlotsDBServlet";
	private static final String TAKE = "/cps714summer99-servlets/zenlebex/TakeSlotDBServlet";
	private static final String SCHEDULE = "/cps714summer99-servlets/zenlebex/ScheduleDBServlet";

	private static final String TAKEN = "select SlotNumber, StudentName1, StudentName2, StudentName3, ProjectTitle,"
			+ " StudentComments, Available from cpsprojectsdemo order by SlotNumber";

	@BeforeEach
	void putRows() throws Exception {
		// Slots 1, 3 and 5 are the only free 616 Summer 1999 slots. Slot 2 is taken by Ann, 4 is
		// course 606, 6 is Fall and 7 is year 2000. The rows go in out of order, so slot order on
		// the pages is tested.
		sql("delete from cpsprojectsdemo",
			"insert into cpsprojectsdemo (SlotNumber, CPSCourse, Semester, Year, SlotDate, StartTime, FinishTime, Available) values"
				+ " (5, '616', 'Summer', 1999, '1999-07-21', '09:00', '09:30', 1),"
				+ " (3, '616', 'Summer', 1999, '1999-07-20', '10:00', '10:30', 1),"
				+ " (1, '616', 'Summer', 1999, '1999-07-20', '09:00', '09:30', 1),"
				+ " (2, '616', 'Summer', 1999, '1999-07-20', '09:30', '10:00', 0),"
				+ " (4, '606', 'Summer', 1999, '1999-07-20', '11:00', '11:30', 1),"
				+ " (6, '616', 'Fall', 1999, '1999-12-01', '09:00', '09:30', 1),"
				+ " (7, '616', 'Summer', 2000, '2000-07-20', '09:00', '09:30', 1)",
			"update cpsprojectsdemo set StudentName1 = 'Ann', ProjectTitle = 'Robots' where SlotNumber = 2");
	}

	/* The slot options of the sign-up form, as printed */
	private static List<String> options(String html) {
		List<String> options = new ArrayList<>();
		// The lazy group ends at the first "Slot# n", so each option is captured whole, with its
		// leading space and run of &nbsp. That is exactly the text the take page receives as
		// SelectedSlot.
		Matcher m = Pattern.compile("<option>(.*?Slot# \\d+)</option>").matcher(html);
		while (m.find()) {
			options.add(m.group(1));
		}
		return options;
	}

	private static List<String> availableSlots() throws Exception {
		// Course 616, Summer 1999 is the selection that, in the fixture, yields slots 1, 3 and 5.
		return options(page(AVAILABLE, "CourseDescription", "616", "Semester", "Summer", "Year", "1999"));
	}

	@Test
	void offersTheFreeSlotsOfTheCourseInSlotOrder() throws Exception {
		assertEquals(List.of(
				" On 1999-07-20 from 09:00 to 09:30 &nbsp &nbsp &nbsp &nbsp  Slot# 1",
				" On 1999-07-20 from 10:00 to 10:30 &nbsp &nbsp &nbsp &nbsp  Slot# 3",
				" On 1999-07-21 from 09:00 to 09:30 &nbsp &nbsp &nbsp &nbsp  Slot# 5"), availableSlots());
	}

	@Test
	void aYearThatIsNoNumberShowsTheSqlErrorAndClosesItsConnection() throws Exception {
		String open = connections();
		// "1999a" is no number, so the pages are expected to hit a SQL error; the connection count
		// must still return to its earlier value.
		assertTrue(page(AVAILABLE, "CourseDescription", "616", "Semester", "Summer", "Year", "1999a").contains("SQLException"));
		assertTrue(page(SCHEDULE, "Semester", "Summer", "Year", "1999a").contains("SQLException"));
		assertConnectionsBackTo(open);
	}

	@Test
	void withoutACourseTheFormOffersNoSlot() throws Exception {
		String html = page(AVAILABLE, "Semester", "Summer", "Year", "1999");
		assertTrue(html.contains("<select size=\"1\" name=\"SelectedSlot\">"));
		assertEquals(List.of(), options(html));
	}

	private static String take(String slot, String name1) throws Exception {
		return page(TAKE, "SelectedSlot", slot, "Name1", name1, "Name2", "Bea", "Name3", "",
				"Title", "Drones", "Comments", "After lunch");
	}

	@Test
	void takesTheChosenSlot() throws Exception {
		List<String> before = rows(TAKEN);
		// Option 1 is slot 3, so only the row at index 2 in SlotNumber order should change: Cy,
		// Bea, the empty Name3 read back as null, Drones, the comment, and Available 0.
		String html = take(availableSlots().get(1), "Cy");
		assertTrue(html.contains("Your sign-up seems to be alright"));
		assertFalse(html.contains("SQLException"));
		before.set(2, "3|Cy|Bea|null|Drones|After lunch|0");
		assertEquals(before, rows(TAKEN));
		// The last character of each option is its slot number, which works only because every
		// slot number here has one digit.
		assertEquals(List.of("1", "5"), availableSlots().stream().map(s -> s.substring(s.length() - 1)).toList());
	}

	@Test
	void aSignUpThatCannotBeDoneSaysSoAndLeavesTheSlotsAsTheyWere() throws Exception {
		List<String> before = rows(TAKEN);
		// The select's placeholder text carries no slot number and must be rejected, just like the
		// empty first name below.
		String html = take("Select one available date &  time slot", "Cy");
		assertTrue(html.contains("ERROR: You have to select"));
		html = take(availableSlots().get(0), "");
		assertTrue(html.contains("ERROR: You have to select"));
		// Slot 2's option is built by hand because the available page never offers a taken slot.
		html = take(" On 1999-07-20 from 09:30 to 10:00 &nbsp &nbsp &nbsp &nbsp  Slot# 2", "Cy");
		assertTrue(html.contains("ERROR: This slot has already been taken"));
		String slot = availableSlots().get(0), open = connections();
		// A 101-character title is expected to make the database reject the write. The final rows
		// check proves nothing was partly saved.
		html = page(TAKE, "SelectedSlot", slot, "Name1", "Cy", "Title", "x".repeat(101));
		assertTrue(html.contains("SQLException"));
		assertConnectionsBackTo(open);
		assertEquals(before, rows(TAKEN));
	}

	@Test
	void theScheduleListsEverySlotOfTheSemester() throws Exception {
		// The doubled quote is SQL for one apostrophe. The page must HTML-escape the apostrophe,
		// angle brackets, ampersand and double quotes, and join the three names with " / ".
		sql("update cpsprojectsdemo set StudentName1 = 'O''Neil <Jr>', StudentName2 = 'Bo & Co', StudentName3 = 'Al \"Ace\"',"
				+ " ProjectTitle = 'Maps <3', Available = 0 where SlotNumber = 3");
		String html = page(SCHEDULE, "Semester", "Summer", "Year", "1999");
		List<String> rows = new ArrayList<>();
		// Each of the five cells must hold no tag. The expected list has five rows: every Summer
		// 1999 slot, including course 606 and the taken slots, but not slots 6 and 7.
		Matcher m = Pattern.compile("<tr>\\s*<td[^>]*>([^<]*)</td>\\s*<td[^>]*>([^<]*)</td>\\s*<td[^>]*>([^<]*)</td>"
				+ "\\s*<td[^>]*>([^<]*)</td>\\s*<td[^>]*>([^<]*)</td>").matcher(html);
		while (m.find()) {
			rows.add(m.group(1) + "|" + m.group(2) + "|" + m.group(3) + "|" + m.group(4) + "|" + m.group(5));
		}
		assertEquals(List.of(
				"|1999-07-20|09:00|09:30|",
				"Ann|1999-07-20|09:30|10:00|Robots",
				"O&#39;Neil &lt;Jr&gt; / Bo &amp; Co / Al &quot;Ace&quot;|1999-07-20|10:00|10:30|Maps &lt;3",
				"|1999-07-20|11:00|11:30|",
				"|1999-07-21|09:00|09:30|"), rows);
	}
}
