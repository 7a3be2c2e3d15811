/*
 * Loads the events of the widget's chosen calendars for one week and draws them as rows. On each
 * refresh it finds local midnight on the configured first day of the week and takes the seven days
 * from there. It then fetches that span from the repository in whole seconds, blocking until the
 * first result. getViewAt reuses the mail row layout, showing the day, the subject and the start
 * time.
 */
package nl.branorio.checkforhotmail.module.widget.event.week;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.widget.event.BaseEventWidgetService;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

/**
 * The rows of the week event widget: the events of the chosen calendars in the current week (from
 * the user's first day of the week), in order, each with its day and time.
 */
public class EventWeekViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final int appWidgetId;
    private final List<EventItem> events = new ArrayList<>();

    public EventWeekViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Steps back one day at a time until the weekday matches the configured first day, at most
        // six steps. For example, Thursday with Monday as first day steps back three days to
        // Monday at 00:00.
        while (start.get(Calendar.DAY_OF_WEEK) != CalendarLayoutUtils.getFirstDayOfWeek()) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        Calendar end = (Calendar) start.clone();
        // Seven days later, which is the start of the following week.
        end.add(Calendar.DAY_OF_MONTH, 7);
        events.clear();
        // Millisecond times are divided down to seconds and cast to int. toBlocking().first()
        // holds this call until the repository emits, and its result replaces the list cleared
        // just before.
        events.addAll(AmosApplication.getRepository(context).getTimeEvents(BaseEventWidgetService.getCalendarIds(appWidgetId),
                false, (int) (start.getTimeInMillis() / 1000), (int) (end.getTimeInMillis() / 1000), null)
                .toBlocking().first());
    }

    @Override
    public void onDestroy() {
        events.clear();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        EventItem event = events.get(position);
        // The mail row layout's three text views are reused: the sender slot shows the date, and
        // the time slot shows the start time.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.item_widget_email);
        // Abbreviated weekday, day of month and abbreviated month of the event start.
        views.setTextViewText(R.id.tv_widget_sender, DateUtils2.formatDate(event.start.timeInSeconds, "EEE d MMM"));
        views.setTextViewText(R.id.tv_widget_subject, event.subject);
        // All-day events leave the time slot blank.
        views.setTextViewText(R.id.tv_widget_time, event.isAllDay ? "" : DateUtils2.formatTime(event.start.timeInSeconds));
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and hasStableIds is false, so rows carry no identity across
        // refreshes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
