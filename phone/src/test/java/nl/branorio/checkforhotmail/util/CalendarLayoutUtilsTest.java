/*
 * Checks how day-view events are grouped for side-by-side drawing and which weekday the calendar
 * starts on. Events are built in whole hours from NINE, so overlap cases read as hour ranges, and
 * the Before method clears preferences so no stored user settings decide the first day of the
 * week.
 */
package nl.branorio.checkforhotmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.TimeItem;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.db.event.TimeEntity;
import nl.branorio.checkforhotmail.module.event.eventview.model.EventLayoutItem;
import nl.branorio.checkforhotmail.utils.constants.Constant;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarLayoutUtilsTest {

    /**
     * The seconds value the item helper treats as hour 9; every other hour is an offset of 3600 s
     * from it.
     */
    private static final int NINE = 1494406800;

    @Before
    public void setUp() {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.clear();
    }

    private static TimeItem time(int seconds) {
        TimeEntity entity = new TimeEntity();
        entity.setTimeInSeconds(seconds);
        return new TimeItem(entity);
    }

    private static EventLayoutItem item(String id, int startHour, int endHour) {
        EventItem event = new EventItem(0);
        event.id = id;
        event.start = time(NINE + (startHour - 9) * 3600);
        event.end = time(NINE + (endHour - 9) * 3600);
        // Example: item("b", 10, 12) starts at NINE + 3600 and ends at NINE + 10800; the window
        // handed to the layout item runs from NINE - 32400 to NINE + 54000, 24 hours.
        return new EventLayoutItem(event, NINE - 9 * 3600, NINE + 15 * 3600);
    }

    @Test
    public void overlappingEventsAreGroupedToBeDrawnSideBySide() {
        EventLayoutItem a = item("a", 9, 11), b = item("b", 10, 12), c = item("c", 12, 13), d = item("d", 14, 15);
        List<EventLayoutItem> day = new ArrayList<>();
        Collections.addAll(day, c, b, d, a);
        // Sorting the shuffled list puts "a" first, the event with the earliest start.
        Collections.sort(day);
        assertEquals("a", day.get(0).event.id);

        List<EventLayoutItem> withA = CalendarLayoutUtils.getOverlappingEvents(a.event, day);
        assertEquals(1, withA.size());
        // Only b comes back for a, so the event itself is not counted among its own overlaps.
        assertSame(b, withA.get(0));
        // b overlaps a; c starts when b ends, which is no overlap
        assertEquals(1, CalendarLayoutUtils.getOverlappingEvents(b.event, day).size());
        assertFalse(CalendarLayoutUtils.hasOverlap(c.event, day));
        assertFalse(CalendarLayoutUtils.isOverlapping(d.event, day));
        assertTrue(CalendarLayoutUtils.isOverlapping(b.event, day));
    }

    @Test
    public void theWeekStartsOnTheUsersStartDayElseOnTheLocales() {
        // Without stored user settings the first day follows the default locale's Calendar.
        assertEquals(Calendar.getInstance().getFirstDayOfWeek(), CalendarLayoutUtils.getFirstDayOfWeek());

        UserVO user = new UserVO("user");
        user.setWeekCalendarStartDay(Calendar.MONDAY);
        // The user settings are stored as JSON under the settings key, and a saved start day
        // overrides the locale.
        PreferenceUtils.saveString(Constant.getUserSettingsKey(), PreferenceUtils.toJson(user));
        assertEquals(Calendar.MONDAY, CalendarLayoutUtils.getFirstDayOfWeek());

        user.setWeekCalendarStartDay(Calendar.SUNDAY);
        // Saving again with another day changes the result, so it follows the latest saved
        // settings.
        PreferenceUtils.saveString(Constant.getUserSettingsKey(), PreferenceUtils.toJson(user));
        assertEquals(Calendar.SUNDAY, CalendarLayoutUtils.getFirstDayOfWeek());
    }
}
