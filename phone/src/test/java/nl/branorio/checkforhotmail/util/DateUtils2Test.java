/*
 * Checks DateUtils2's parsing of API date texts into epoch seconds, its formatting of request
 * dates, and its day arithmetic in the local zone. The Before method pins the default zone to
 * Europe/Amsterdam and the After method restores the saved one, so local results such as "14:00"
 * and day starts are fixed and no later test inherits the zone.
 */
package nl.branorio.checkforhotmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

import nl.branorio.checkforhotmail.data.model.item.TimeItem;
import nl.branorio.checkforhotmail.db.event.TimeEntity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtils2Test {

    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void apiDateTextsParseToEpochSeconds() {
        // Outlook mail, OneDrive item (fraction), Gmail internalDate (millis)
        assertEquals(1494417600, DateUtils2.parseTime("2017-05-10T12:00:00Z"));
        // The fraction is ignored, giving the same second as the text without it.
        assertEquals(1494417600, DateUtils2.parseToSeconds("2017-05-10T12:00:00.123Z"));
        // Milliseconds are brought down to seconds; the trailing 123 ms is dropped.
        assertEquals(1494417600, DateUtils2.toTimestamp(1494417600123L));
        // An Outlook event: wall time in its own zone, seven fraction digits
        assertEquals(1494410400, DateUtils2.parseToSecondsInZone("2017-05-10T12:00:00.0000000", "Europe/Amsterdam"));
        // Read in UTC the same wall time is 7200 s later than in Amsterdam, whose offset on that
        // day is two hours.
        assertEquals(1494417600, DateUtils2.parseToSecondsInZone("2017-05-10T12:00:00.0000000", "UTC"));
        // Empty text parses to 0 instead of failing.
        assertEquals(0, DateUtils2.parseTime(""));
    }

    @Test
    public void requestDatesAreFormattedTheWayTheApisQueryThem() {
        java.util.Date date = DateUtils2.secondsToDate(1494417600);
        // The "GMT" zone gives the Z-suffixed form, while the one-argument formatDate gives a
        // slashed date.
        assertEquals("2017-05-10T12:00:00Z", DateUtils2.formatDate(date, "GMT"));
        assertEquals("2017/05/10", DateUtils2.formatDate(date));
        assertEquals("2017-05-10T12:00:00", DateUtils2.toIsoDateTime("2017-05-10T12:00:00.0000000"));
        // Formatted in the pinned Amsterdam zone, 12:00 UTC shows as 14:00.
        assertEquals("14:00", DateUtils2.formatDate(1494417600, "HH:mm"));
    }

    @Test
    public void daysFollowTheLocalZoneAcrossADaylightSavingChange() {
        // 26 March 2017: Amsterdam moves from +01:00 to +02:00, so that day has 23 hours.
        long noon = DateUtils2.parseToSecondsInZone("2017-03-26T12:00:00", "Europe/Amsterdam");
        long start = DateUtils2.getStartOfDay(noon);
        // The day starts at local midnight, still at +01:00, which is 23:00 UTC of the previous
        // day.
        assertEquals(DateUtils2.parseTime("2017-03-25T23:00:00Z"), start);
        // getEndOfDay returns the last second of the day, hence the + 1; the day spans 23 hours,
        // not 24.
        assertEquals(23 * 3600, DateUtils2.getEndOfDay(noon) - start + 1);
        assertEquals(start, DateUtils2.getStartOfDay(DateUtils2.getEndOfDay(noon)));
        // Offsets are in minutes: Kolkata's +05:30 gives 330.
        assertEquals(330, DateUtils2.getOffsetMinutes("Asia/Kolkata"));
        assertEquals(0, DateUtils2.getOffsetMinutes("UTC"));

        // An event's TimeItem keeps the seconds its entity holds
        TimeEntity entity = new TimeEntity();
        entity.setTimeInSeconds((int) noon);
        // getHeadId of the noon time gives the start of its day.
        assertEquals(start, DateUtils2.getHeadId(new TimeItem(entity).getTimeInSecond()));
    }

    @Test
    public void relativeDaysAndDayComparisons() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(DateUtils2.isTomorrow(tomorrow.getTimeInMillis()));
        assertFalse(DateUtils2.isTomorrow(yesterday.getTimeInMillis()));
        assertTrue(DateUtils2.isYesterday(yesterday.getTimeInMillis()));

        long day = DateUtils2.parseTime("2017-05-10T08:00:00Z");
        // the event-per-day loops walk back one day at a time until they pass the start day
        assertTrue(DateUtils2.isOnOrAfter(day, day + 3600));
        assertFalse(DateUtils2.isOnOrAfter(day, day - 86400));
        // The first argument on the day before the second counts; reversed, it does not.
        assertTrue(DateUtils2.isOnOrBeforeDay(day, day + 86400));
        assertFalse(DateUtils2.isOnOrBeforeDay(day + 86400, day));
    }
}
