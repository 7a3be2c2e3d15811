package nl.branorio.checkforhotmail.module.event.eventview.month.viewpager;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewPresenter;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.module.event.eventview.model.EventLayoutItem;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * One month page: six weeks from the first day of the week that holds the 1st of the month
 * (firstDayTime, in seconds). Each week row gets its events as bars, each bar in the column of the
 * day the event starts in that week.
 */
public class MonthPresenter extends BasePresenter<BaseView> {

    static final int WEEKS = 6;

    private final MonthContract.MonthView view;
    public int firstDayTime;
    /** The calendars of the last load; the day popup shows the same ones. */
    private List<String> calendarNames = new ArrayList<>();

    public MonthPresenter(MonthContract.MonthView view, BaseView host, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    /** monthTime: a second in the month shown. Also shows the names of the seven columns. */
    public void setMonthTime(int monthTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(monthTime * 1000L);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int back = (calendar.get(Calendar.DAY_OF_WEEK) - CalendarLayoutUtils.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DATE, -back);
        firstDayTime = (int) (calendar.getTimeInMillis() / 1000L);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < CalendarLayoutUtils.DAYS_IN_WEEK; i++) {
            names.add(new DayItem(dayStart(i)).getDayName());
        }
        view.showDayHeaders(names);
    }

    /** Start, in seconds, of the grid's day at this index (0 is firstDayTime). */
    private int dayStart(int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstDayTime * 1000L);
        calendar.add(Calendar.DATE, index);
        return (int) (calendar.getTimeInMillis() / 1000L);
    }

    public void loadEvents(List<String> calendarNames) {
        this.calendarNames = calendarNames;
        addSubscription(dataSource.getTimeEvents(EventViewPresenter.toCalendarIds(calendarNames), false,
                firstDayTime, dayStart(WEEKS * CalendarLayoutUtils.DAYS_IN_WEEK) - 1, null)
                .compose(transformer())
                .subscribe(view::showEvents, this::handleError));
    }

    public void loadEventsInRange(List<String> calendarNames, int startTime, int endTime) {
        addSubscription(dataSource.getTimeEvents(EventViewPresenter.toCalendarIds(calendarNames), false, startTime, endTime, null)
                .compose(transformer())
                .subscribe(view::showExtraDayEvents, this::handleError));
    }

    /** The events of one day of the grid, for its popup; the popup's "new event" answers callback. */
    public void loadDayEvents(int weekCounter, Calendar day, ActionCallback callback) {
        int start = (int) DateUtils2.getStartOfDay(DateUtils2.millisToSeconds(day.getTimeInMillis()));
        int end = (int) DateUtils2.getEndOfDay(start);
        addSubscription(dataSource.getTimeEvents(EventViewPresenter.toCalendarIds(calendarNames),
                false, start, end, null)
                .compose(transformer())
                .subscribe(events -> view.showDayPopup(events, day, callback), this::handleError));
    }

    /**
     * Hands each week row its events: a list per column with the events that start there (or,
     * in the first column, that began before the week), longest first among equal starts.
     */
    public void layoutMonth(LinearLayout llMonth, List<EventItem> events) {
        for (int week = 0; week < WEEKS; week++) {
            int weekStart = dayStart(week * CalendarLayoutUtils.DAYS_IN_WEEK);
            int weekEnd = dayStart((week + 1) * CalendarLayoutUtils.DAYS_IN_WEEK) - 1;
            List<List<EventLayoutItem>> dayList = new ArrayList<>();
            for (int day = 0; day < CalendarLayoutUtils.DAYS_IN_WEEK; day++) {
                dayList.add(new ArrayList<>());
            }
            for (EventItem event : events) {
                int start = event.start.getTimeInSecond(), end = event.end.getTimeInSecond();
                if (start > weekEnd || end <= weekStart && !(start == end && start == weekStart)) {
                    continue;
                }
                int column = 0;
                while (column < CalendarLayoutUtils.DAYS_IN_WEEK - 1
                        && dayStart(week * CalendarLayoutUtils.DAYS_IN_WEEK + column + 1) <= start) {
                    column++;
                }
                dayList.get(column).add(new EventLayoutItem(weekStart, weekEnd, event));
            }
            for (List<EventLayoutItem> day : dayList) {
                Collections.sort(day);
            }
            view.layoutEvents(eventLayer((RelativeLayout) llMonth.getChildAt(week)), dayList, weekStart, weekEnd);
        }
    }

    /** The layer of a week row that holds its bars, under the row's day numbers. */
    private static RelativeLayout eventLayer(RelativeLayout weekRow) {
        if (weekRow.getChildCount() > 1 && weekRow.getChildAt(1) instanceof RelativeLayout) {
            return (RelativeLayout) weekRow.getChildAt(1);
        }
        RelativeLayout layer = new RelativeLayout(weekRow.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.date_line);
        weekRow.addView(layer, 1, params);
        return layer;
    }
}
