package nl.branorio.checkforhotmail.util;

import android.app.Activity;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.module.event.eventview.model.EventLayoutItem;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * The calendar grid: view modes, sizes, the hour rows and time column, and which events of a
 * day overlap in time (they are then drawn side by side).
 */
public class CalendarLayoutUtils {

    /** The calendar views; value is what the settings store (and the index into values()). */
    public enum CalendarViewMode {
        DAY(0), WEEK(1), MONTH(2), LIST(3);

        public final int value;

        CalendarViewMode(int value) {
            this.value = value;
        }
    }

    public enum Dimension {
        WIDTH, HEIGHT
    }

    public static final int DAYS_IN_WEEK = 7;
    public static final int DAYS_PER_WEEK = DAYS_IN_WEEK;
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECS_IN_HOUR = SECONDS_PER_HOUR;
    private static final int HOURS_PER_DAY = 24;
    /** Seconds shown by one row of the grid (one hour, R.dimen.item_time_view_height high). */
    public static float slotSeconds = SECONDS_PER_HOUR;

    /** Width of the time column left of the week grid, in dp. */
    private static final int TIME_COLUMN_DP = 48;
    private static final int LINE_COLOR = 0x1F000000;
    private static final String KEY_CALENDAR_VISIBLE = "key_calendar_visible_";

    private CalendarLayoutUtils() {
    }

    // ----- sizes -----

    public static int getScreenSize(Activity activity, Dimension dimension) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return dimension == Dimension.WIDTH ? metrics.widthPixels : metrics.heightPixels;
    }

    /** The day view's header spans the screen. */
    public static int getDayWidth(Activity activity, Dimension dimension) {
        return getScreenSize(activity, dimension);
    }

    /** The week view's columns share the screen less the time column. */
    public static int getWeekWidth(Activity activity, Dimension dimension) {
        int size = getScreenSize(activity, dimension);
        return dimension == Dimension.WIDTH ? size - dp(activity, TIME_COLUMN_DP) : size;
    }

    private static int dp(android.content.Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The first day of a week row (Calendar.SUNDAY, MONDAY, ...): the start day of the user's
     * settings, else the locale's.
     */
    public static int getFirstDayOfWeek() {
        UserVO user = PreferenceUtils.fromJson(PreferenceUtils.getString(Constant.getUserSettingsKey(), ""), UserVO.class);
        if (user != null && user.settings != null) {
            int startDay = user.getWeekCalendarStartDay();
            if (startDay >= Calendar.SUNDAY && startDay <= Calendar.SATURDAY) {
                return startDay;
            }
        }
        return Calendar.getInstance().getFirstDayOfWeek();
    }

    // ----- grid drawing -----

    /** One row per hour with a line at its top. */
    public static void addHourLines(LayoutInflater inflater, ViewGroup parent) {
        int rowHeight = (int) parent.getResources().getDimension(R.dimen.item_time_view_height);
        parent.removeAllViews();
        for (int hour = 0; hour < HOURS_PER_DAY; hour++) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            View line = new View(parent.getContext());
            line.setBackgroundColor(LINE_COLOR);
            row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    public static void drawHorizontalLines(LayoutInflater inflater, ViewGroup parent) {
        addHourLines(inflater, parent);
    }

    /** One column per day of the week with a line at its left. */
    public static void drawVerticalLines(LayoutInflater inflater, ViewGroup parent) {
        parent.removeAllViews();
        for (int day = 0; day < DAYS_IN_WEEK; day++) {
            LinearLayout column = new LinearLayout(parent.getContext());
            View line = new View(parent.getContext());
            line.setBackgroundColor(LINE_COLOR);
            column.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** The hour labels of the time column; the scroll view is then moved to the current hour. */
    public static void addTimeLabels(Activity activity, LayoutInflater inflater, ViewGroup parent,
                                     final NestedScrollView scrollView) {
        final int rowHeight = (int) activity.getResources().getDimension(R.dimen.item_time_view_height);
        String pattern = DateUtils2.getTimeFormat(activity);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        parent.removeAllViews();
        for (int hour = 0; hour < HOURS_PER_DAY; hour++) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            TextView label = new TextView(activity);
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setText(hour == 0 ? "" : DateUtils2.formatDate(calendar.getTime(), pattern));
            parent.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        final int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, Math.max(0, currentHour - 1) * rowHeight);
                }
            });
        }
    }

    public static void drawTimeColumn(Activity activity, LayoutInflater inflater, ViewGroup parent,
                                      NestedScrollView scrollView) {
        addTimeLabels(activity, inflater, parent, scrollView);
    }

    // ----- overlap -----

    /** Whether two events share some time (an end equal to the other's start is no overlap). */
    static boolean overlaps(EventItem a, EventItem b) {
        return a.start.getTimeInSecond() < b.end.getTimeInSecond()
                && b.start.getTimeInSecond() < a.end.getTimeInSecond();
    }

    private static boolean isSame(EventItem a, EventItem b) {
        return a == b || (a.id != null && a.id.equals(b.id));
    }

    /** The other items of the list whose events overlap the given event, in list order. */
    public static List<EventLayoutItem> getOverlappingEvents(EventItem event, List<EventLayoutItem> items) {
        List<EventLayoutItem> result = new ArrayList<>();
        for (EventLayoutItem item : items) {
            if (!isSame(event, item.event) && overlaps(event, item.event)) {
                result.add(item);
            }
        }
        return result;
    }

    public static boolean hasOverlap(EventItem event, List<EventLayoutItem> items) {
        return !getOverlappingEvents(event, items).isEmpty();
    }

    public static boolean isOverlapping(EventItem event, List<EventLayoutItem> items) {
        return hasOverlap(event, items);
    }

    // ----- calendars shown -----

    public static boolean isCalendarVisible(String calendarId) {
        return PreferenceUtils.getBoolean(KEY_CALENDAR_VISIBLE + calendarId, true);
    }

    public static void saveCalendarSelection(String calendarId, boolean selected) {
        PreferenceUtils.saveBoolean(KEY_CALENDAR_VISIBLE + calendarId, selected);
    }
}
