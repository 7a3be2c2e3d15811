/*
 * Models one row of an event list, which is either a day header or an event, and both kinds carry
 * headId so rows of the same day share a key. The constructor sets only the day key and header
 * flag and marks hasEvent false. Event details are written into the public fields and read back
 * through the getters.
 */
package nl.branorio.checkforhotmail.data;

import android.support.annotation.ColorInt;

import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.utils.DateUtils;

public class EventItem extends BaseItem {
    public int headId;
    /**
     * Packed ARGB color int, as the annotation requires.
     */
    @ColorInt
    public int colorCalendar;
    public String id;
    public int timeStartInSecond;
    public int timeEndInSecond;
    public boolean isAllDay;
    public String subject;
    public List<String> attendees;
    public String address;
    public boolean isReminderOn;
    /**
     * Lead time in minutes; it is only meaningful together with isReminderOn.
     */
    public int timeReminderInMinute;
    public String description;

    /**
     * Starts false in the constructor, and nothing in this class sets it to true.
     */
    public boolean hasEvent;
    public boolean isHeader;

    /**
     * dateIndex is treated as a time in seconds. headId is the DateUtils start-of-day value for
     * that time, narrowed to int, so any two times on the same day give the same headId.
     */
    public EventItem(int dateIndex, boolean isHeader) {
        int timeStartInSecond = dateIndex;
        headId = (int) DateUtils.getStartOfDay(timeStartInSecond);
        hasEvent = false;
        this.isHeader = isHeader;
    }

    public int getHeadId() {
        return headId;
    }

    public int getColorCalendar() {
        return colorCalendar;
    }

    public String getId() {
        return id;
    }

    public int getTimeStartInSecond() {
        return timeStartInSecond;
    }

    public int getTimeEndInSecond() {
        return timeEndInSecond;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getAttendees() {
        return attendees;
    }

    public String getAddress() {
        return address;
    }

    public boolean isReminderOn() {
        return isReminderOn;
    }

    public int getTimeReminderInMinute() {
        return timeReminderInMinute;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHasEvent() {
        return hasEvent;
    }

    public boolean isHeader() {
        return isHeader;
    }
}
