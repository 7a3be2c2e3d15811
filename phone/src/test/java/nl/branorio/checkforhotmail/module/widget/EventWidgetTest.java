/*
 * Checks the week event widget from placement to rows. setUp saves an account with a work and a
 * birthday calendar, computes the start of the current week in seconds and stores three events
 * relative to it. The test places a widget, unticks the birthday calendar on the config screen and
 * saves, then binds EventWidgetWeekService and reads the factory's rows. Only an event that is
 * both in the current week and in a ticked calendar is expected to appear.
 */
package nl.branorio.checkforhotmail.module.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import io.realm.Realm;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.vo.CalendarVO;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.event.TimeEntity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.widget.event.WidgetEventConfigActivity;
import nl.branorio.checkforhotmail.module.widget.event.week.EventWidgetWeekProvider;
import nl.branorio.checkforhotmail.module.widget.event.week.EventWidgetWeekService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;

/**
 * The week event widget: placed and set up through its config screen, its rows are the
 * week's events of the chosen calendars.
 */
@RunWith(RobolectricTestRunner.class)
public class EventWidgetTest {

    private Application app;
    /**
     * Local midnight on the first day of the current week, in epoch seconds; every event time is
     * an offset from it.
     */
    private long weekStart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeTestData.clear();
        AccountItem account = HomeTestData.account();
        // The two calendars are saved with the account so the config screen lists them in this
        // order, Work first and Birthdays second.
        account.setCalendars(Arrays.asList(calendar("cal-work", "Work"), calendar("cal-bday", "Birthdays")));
        AccountUtil.save(account);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The days to go back are (today - firstDay + 7) % 7: a Wednesday (4) with a Monday start
        // (2) gives 2, and a Sunday (1) with a Monday start gives 6; the +7 keeps the value from
        // going negative.
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - CalendarLayoutUtils.getFirstDayOfWeek() + 7) % 7));
        // TimeEntity stores seconds, so the milliseconds are divided by 1000.
        weekStart = day.getTimeInMillis() / 1000L;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Stand-up (day 1, Work) is the only expected row: the birthday on day 2 is in an unticked
        // calendar, and the retro on day 8 falls in the next week.
        realm.copyToRealmOrUpdate(Arrays.asList(event("w1", "cal-work", "Stand-up", 1),
                event("b1", "cal-bday", "Anna's birthday", 2), event("w2", "cal-work", "Next week's retro", 8)));
        realm.commitTransaction();
        realm.close();
    }

    @After
    public void tearDown() {
        HomeTestData.clear();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Events are deleted here so the next test starts without these three.
        realm.where(EventRecord.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    private static CalendarVO calendar(String id, String name) {
        CalendarVO vo = new CalendarVO();
        vo.id = id;
        vo.name = name;
        return vo;
    }

    /** A one-hour event at 9:00 on day (0 = the first day of this week). */
    private EventRecord event(String id, String calendarId, String subject, int day) {
        EventRecord record = new EventRecord();
        record.setId(id);
        record.setAccountId(HomeTestData.ACCOUNT);
        record.setCalendarId(calendarId);
        // Each event is stored as a single instance, not a recurring one.
        record.setType("SingleInstance");
        record.setSubject(subject);
        record.setTimeZone(TimeZone.getDefault().getID());
        record.setStart(time(day, 9));
        record.setEnd(time(day, 10));
        return record;
    }

    private TimeEntity time(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Day and hour are added through Calendar rather than as raw seconds, so a daylight-saving
        // change within the week does not shift the time off 9:00.
        calendar.setTimeInMillis(weekStart * 1000L);
        calendar.add(Calendar.DATE, day);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        TimeEntity time = new TimeEntity();
        time.setTimeZone(TimeZone.getDefault().getID());
        // Day 1 at hour 9 gives weekStart + 86400 + 32400 seconds, when no clock change falls in
        // between.
        time.setTimeInSeconds((int) (calendar.getTimeInMillis() / 1000L));
        return time;
    }

    @Test
    public void theFactoryGivesTheWeeksEventsOfTheChosenCalendars() {
        // The host places the widget and opens its config screen; the user unticks Birthdays and saves.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EventWidgetWeekProvider.class, R.layout.widget_event_week);
        WidgetEventConfigActivity config = Robolectric.buildActivity(WidgetEventConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        // The looper is idled so the account row exists before getChildAt(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        View account = ((RecyclerView) config.findViewById(R.id.rv_data)).getChildAt(0);
        // Tapping the account row opens its calendar list, which the next tap needs.
        Tap.on(account.findViewById(R.id.ll_parent));
        // Child 1 is Birthdays, the second calendar saved in setUp, and the tap unticks its
        // checkbox.
        Tap.on(((ViewGroup) account.findViewById(R.id.ll_calendar)).getChildAt(1).findViewById(R.id.cbCalendar));
        config.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
        // RESULT_OK shows the config was accepted, as a host needs before it keeps the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // The host binds the service the widget's list names and asks its factory for the rows.
        Intent bind = new Intent(app, EventWidgetWeekService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(EventWidgetWeekService.class, bind)
                .create().get().onGetViewFactory(bind);
        // onDataSetChanged loads the rows before getCount is read.
        factory.onDataSetChanged();
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            subjects.add(((TextView) row.findViewById(R.id.tv_widget_subject)).getText().toString());
        }
        assertEquals(Arrays.asList("Stand-up"), subjects);
    }
}
