package nl.branorio.checkforhotmail.data.model.item;

import java.util.Calendar;

/**
 * The calendar date (year, month, day of month) of a moment, read once from a Calendar, so that
 * the Calendar can be set again on that same day.
 */
public class DateTimeItem {

    private final int year;

    private final int month;

    private final int day;

    /**
     * month is Calendar's zero-based month.
     */
    public DateTimeItem(Calendar calendar) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
