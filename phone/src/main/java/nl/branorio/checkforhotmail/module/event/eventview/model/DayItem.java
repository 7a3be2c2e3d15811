package nl.branorio.checkforhotmail.module.event.eventview.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.util.DateUtils2;

/**
 * One day of the day and week pagers and of the header strip: the start of the day in seconds,
 * and whether the header shows it selected.
 */
public class DayItem extends BaseItem {

    private final int timeInSeconds;
    private boolean selected;

    public DayItem(int timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }

    /**
     * Whole weeks of days starting on firstDayOfWeek: weeksBefore weeks before the week of today,
     * that week, and weeksAfter weeks after it. Index 7 * n is the first day of week n.
     */
    public static List<DayItem> buildWeeks(int firstDayOfWeek, int weeksBefore, int weeksAfter) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int back = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        calendar.add(Calendar.DATE, -back - 7 * weeksBefore);
        List<DayItem> days = new ArrayList<>();
        int count = 7 * (weeksBefore + 1 + weeksAfter);
        for (int i = 0; i < count; i++) {
            days.add(new DayItem((int) (calendar.getTimeInMillis() / 1000L)));
            calendar.add(Calendar.DATE, 1);
        }
        return days;
    }

    /** Index of today in the list, or -1. */
    public static int indexOfToday(List<DayItem> days) {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).isToday()) {
                return i;
            }
        }
        return -1;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public Date getDate() {
        return new Date(timeInSeconds * 1000L);
    }

    /** Short week-day name, e.g. "Mon". */
    public String getDayName() {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(getDate());
    }

    public String getDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSeconds * 1000L);
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Day of the week, Calendar.SUNDAY to Calendar.SATURDAY. */
    public int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSeconds * 1000L);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public boolean isToday() {
        return DateUtils2.getStartOfDay(timeInSeconds) == DateUtils2.getStartOfDay(DateUtils2.nowInSeconds());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
