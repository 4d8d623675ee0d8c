/*
 * Checks Event and the EventContent types it is built from. The tests cover how the constructor
 * and setters normalise strings, how attendees are counted, how clones compare under equals and
 * hashCode, and how RecurrenceRule turns rule strings into fields and back. A single EventContent
 * instance is kept because Attendee and RecurrenceRule are inner classes and need an enclosing
 * object.
 */
package jp.co.gartalin.refills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /**
     * Shared enclosing instance for every Attendee and RecurrenceRule made with content.new; it
     * holds no state that the tests read.
     */
    private final EventContent content = new EventContent();

    private Event event(String title, List<Guest> attendees, Recurrence recurrence) {
        // Only the title, attendees and recurrence vary between tests. The other arguments are
        // fixed, and several are empty strings so that emptyStringsBecomeNull can see the
        // constructor turn them into null.
        return new Event(1L, title, "", "notes", 0L, 3600000L, attendees, null, recurrence, "", "",
                "", false, "", "", 0, 0, false, false, 2L, 0L, false, true, true, "", "", "", "");
    }

    @Test
    public void emptyStringsBecomeNull() {
        Event event = event("", null, null);
        assertNull(event.title);
        assertNull(event.location);
        assertEquals("notes", event.description);
        assertNull(event.syncAccountType);
        // Only the exact empty string becomes null; a blank of one space is kept. setTitle applies
        // the same rule after construction.
        event.setTitle(" ");
        assertEquals(" ", event.title);
        event.setTitle("");
        assertNull(event.title);
    }

    @Test
    public void countAttendeesSkipsDeclinedGuests() {
        List<Guest> guests = new ArrayList<Guest>();
        // Six guests with statuses 0 through 5. Two of them are not counted, so the total is 4.
        for (int status = 0; status <= 5; status++) {
            EventContent.Attendee attendee = content.new Attendee("guest" + status, "g@example.com", 1);
            attendee.status = status;
            guests.add(attendee);
        }
        // Status 2 (declined) and unknown statuses are not counted.
        assertEquals(4, event("meeting", guests, null).countAttendees());
        // A null attendee list counts as zero rather than failing.
        assertEquals(0, event("meeting", null, null).countAttendees());
    }

    @Test
    public void equalEventsHashAlike() {
        EventContent.RecurrenceRule rule = content.new RecurrenceRule();
        assertTrue(rule.parse("FREQ=DAILY"));
        Event event = event("meeting", new ArrayList<Guest>(), rule);
        // A clone must equal the original and hash alike, so it can stand in for it in hashed
        // collections.
        Event same = (Event) event.clone();
        assertEquals(event, same);
        assertEquals(event.hashCode(), same.hashCode());
        // Location takes part in equals, and time zone does too, so each change is tried on a
        // fresh clone.
        same.setLocation("room");
        assertNotEquals(event, same);
        same = (Event) event.clone();
        same.setTimeZone("Asia/Tokyo");
        assertNotEquals(event, same);
    }

    @Test
    public void recurrenceRulesParseAndFormatBack() {
        EventContent.RecurrenceRule weekly = content.new RecurrenceRule();
        assertTrue(weekly.parse("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,-1FR,2TU"));
        assertEquals(5, weekly.frequency);
        // Formatting writes the parts back in the order parsed, with signed ordinals such as -1FR
        // kept on BYDAY.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,-1FR,2TU", weekly.format());
        // A 5 asks for the fifth such weekday of the month, not the last.
        EventContent.RecurrenceRule fifth = content.new RecurrenceRule();
        assertTrue(fifth.parse("FREQ=MONTHLY;BYDAY=5FR"));
        assertEquals("FREQ=MONTHLY;BYDAY=5FR", fifth.format());

        EventContent.RecurrenceRule monthly = content.new RecurrenceRule();
        // UNTIL, COUNT, WKST and BYMONTHDAY all survive a parse and format unchanged; the month
        // days 1 and 31 are the bounds that are accepted.
        assertTrue(monthly.parse("FREQ=MONTHLY;UNTIL=20261231T000000Z;COUNT=3;WKST=SU;BYMONTHDAY=1,31"));
        assertEquals("FREQ=MONTHLY;UNTIL=20261231T000000Z;COUNT=3;WKST=SU;BYMONTHDAY=1,31", monthly.format());
        // An interval of 1 is left out.
        EventContent.RecurrenceRule yearly = content.new RecurrenceRule();
        assertTrue(yearly.parse("FREQ=YEARLY;INTERVAL=1"));
        assertEquals("FREQ=YEARLY", yearly.format());
    }

    @Test
    public void recurrenceRulesRefuseWhatTheyCannotRead() {
        // Each input is refused with false: null, empty, an unknown frequency, an unknown day
        // code, month days 32 and 0 outside 1 to 31, and an unsupported BYHOUR part.
        for (String rule : new String[] { null, "", "FREQ=FORTNIGHTLY", "FREQ=DAILY;BYDAY=XX",
                "FREQ=MONTHLY;BYMONTHDAY=32", "FREQ=MONTHLY;BYMONTHDAY=0", "FREQ=DAILY;BYHOUR=9" }) {
            assertFalse(rule, content.new RecurrenceRule().parse(rule));
        }
        try {
            // A COUNT that is not a number is the one case here that throws instead of returning
            // false.
            content.new RecurrenceRule().parse("FREQ=DAILY;COUNT=many");
            throw new AssertionError("a count that is no number");
        } catch (NumberFormatException expected) {
            // as documented
        }
    }
}
