/*
 * Robolectric tests for the calendar screen in its day, week, month and list views. seed finds the
 * start of the current week by the app's first day of the week and starts a server with five
 * events on days 1, 3 and 5 of that week. One of those events is in a second calendar. It then
 * signs in, starts the account sync and waits until all five are stored. open reaches the screen
 * from Home's drawer, keeps the activity controller and switches the view mode through the menu.
 * The helpers turn event views into "subject@left edge" strings and list rows into subjects. The
 * tests then check placement, the month popup, list order, editing, refresh, filtering and week
 * paging. tearDown stops the server and clears the stored events and the scheduler hooks.
 */
package nl.branorio.checkforhotmail.module.event.eventview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.module.event.EventTestSupport;
import nl.branorio.checkforhotmail.module.event.create.CreateEventActivity;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.eventview.day.fragment.DayEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.list.ListEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.module.event.eventview.month.fragment.MonthEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.week.fragment.WeekEventFragment;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import stubs.server.LocalMailServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * The calendar screen, opened from Home's drawer, over a synced account whose server calendar has events on three
 * days of the current week, two of them overlapping on the second of those days, and whose second
 * calendar has one event on that day.
 */
@RunWith(RobolectricTestRunner.class)
public class EventViewActivityTest {

    private static final String CALENDAR = "AAMkCal-default";
    /**
     * The second calendar; only "Anna's birthday" is in it, and the filter test unticks it.
     */
    private static final String BIRTHDAYS = "AAMkCal-birthdays";

    private LocalMailServer server;
    private int weekStart;
    private ActivityController<EventViewActivity> controller;

    @Before
    public void seed() throws IOException {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public rx.Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        rx.android.schedulers.AndroidSchedulers.reset(); // the main-thread scheduler is cached once per JVM
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Steps back to the first day of the week; for example with a first day of 2 and today 5,
        // (5 - 2 + 7) % 7 = 3 days back, and with today 1 it is (1 - 2 + 7) % 7 = 6. The + 7 keeps
        // the value from going negative.
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - CalendarLayoutUtils.getFirstDayOfWeek() + 7) % 7));
        // Local midnight of the week's first day, in seconds; dayStart counts days from it.
        weekStart = (int) (day.getTimeInMillis() / 1000L);
        // Times are minutes after midnight, so 9 * 60 = 540 is 09:00. On day 3, "Design review"
        // (09:00 to 11:00) overlaps "Budget call" (10:00 to 12:00), while the birthday at 16:00
        // overlaps neither.
        server = EventTestSupport.serverWithEvents(
                event("Stand-up", CALENDAR, 1, 9 * 60, 10 * 60),
                event("Design review", CALENDAR, 3, 9 * 60, 11 * 60),
                event("Budget call", CALENDAR, 3, 10 * 60, 12 * 60),
                event("Retro", CALENDAR, 5, 14 * 60, 15 * 60),
                event("Anna's birthday", BIRTHDAYS, 3, 16 * 60, 17 * 60));
        ApiUrls.setLocalServer(server.url());
        AccountItem account = EventTestSupport.signIn(server, AmosApplication.getRepository(RuntimeEnvironment.getApplication()));
        // The account sync that follows sign-in brings in the server's calendars.
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), account.getId());
        // Waits for all five seeded events; serverWithEvents has emptied the store, so events from
        // earlier tests cannot make the count.
        EventTestSupport.syncUntil(() -> EventTestSupport.storedEvents() == 5);
    }

    @After
    public void tearDown() throws IOException {
        ApiUrls.setLocalServer(null);
        server.close();
        // The event store outlives the test, so the next test starts with no events.
        EventTestSupport.clearEvents();
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        rx.android.schedulers.AndroidSchedulers.reset();
    }

    /** A server event on day dayOfWeek (0 = first day of the week) from/to minutes after midnight. */
    private JsonObject event(String subject, String calendarId, int dayOfWeek, int from, int to) {
        JsonObject event = new JsonObject();
        event.addProperty("Subject", subject);
        event.addProperty("CalendarId", calendarId);
        for (String key : new String[]{"Start", "End"}) {
            JsonObject time = new JsonObject();
            // Local midnight of the day plus the minutes, written as a UTC instant. For example,
            // dayStart(1) + 60 * 540 is 09:00 local time on day 1, and Instant.toString writes it
            // in ISO-8601 form ending in Z.
            time.addProperty("DateTime", Instant.ofEpochSecond(dayStart(dayOfWeek) + 60L * (key.equals("Start") ? from : to)).toString());
            time.addProperty("TimeZone", "UTC");
            event.add(key, time);
        }
        return event;
    }

    /** Opened from Home's drawer, then switched to the mode through the view-mode menu. */
    private EventViewActivity open(CalendarLayoutUtils.CalendarViewMode mode) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Tap.on(HomeTestData.drawer(home).findViewById(R.id.btnCalendar));
        Intent calendar = shadowOf(home).getNextStartedActivity();
        // Checks that the drawer's calendar button started the calendar screen before that intent
        // is used to build it.
        assertEquals(EventViewActivity.class.getName(), calendar.getComponent().getClassName());
        controller = Robolectric.buildActivity(EventViewActivity.class, calendar).setup();
        EventViewActivity activity = controller.get();
        switchTo(activity, mode);
        return activity;
    }

    private static void switchTo(EventViewActivity activity, CalendarLayoutUtils.CalendarViewMode mode) {
        // Indexed by the mode's ordinal, so this array's order must match the enum's order of
        // constants: DAY, WEEK, MONTH, LIST.
        int[] items = {R.id.viewDay, R.id.viewWeek, R.id.viewMonth, R.id.viewList};
        EventTestSupport.chooseView(activity, items[mode.ordinal()]);
    }

    private static <T extends Fragment> T fragment(EventViewActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test when the activity holds no fragment of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the event views of a container, each with its left edge. */
    private static List<String> events(ViewGroup container) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            TextView subject = view.findViewById(R.id.tv_subject);
            // The left edge is translationX rounded, so "Budget call" placed at half of a
            // 1080-pixel width gives "Budget call@540".
            texts.add(subject.getText() + "@" + Math.round(view.getTranslationX()));
        }
        return texts;
    }

    /** The subjects the list view shows, in order. */
    private static List<String> subjects(EventViewActivity activity) {
        RecyclerView rows = fragment(activity, ListEventFragment.class).getView().findViewById(R.id.rv_event);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            EventItem item = ((nl.branorio.checkforhotmail.adapter.EventAdapter) rows.getAdapter()).getItem(i);
            // Rows marked isNoEvent are skipped, so only real events are returned, in adapter
            // order.
            if (!item.isNoEvent) {
                subjects.add(item.subject);
            }
        }
        return subjects;
    }

    private static int dayIndex(List<DayItem> days, int seconds) {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getTimeInSeconds() == seconds) {
                return i;
            }
        }
        // Returns -1 when no day starts at those seconds.
        return -1;
    }

    private int dayStart(int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(weekStart * 1000L);
        // Adding whole days through Calendar keeps local midnight, even across a daylight-saving
        // change.
        calendar.add(Calendar.DATE, dayOfWeek);
        return (int) (calendar.getTimeInMillis() / 1000L);
    }

    @Test
    public void dayViewShowsTheDaysEventsWithTheOverlappingOnesSideBySide() {
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.DAY);
        DayEventFragment days = fragment(activity, DayEventFragment.class);
        AmosViewPager pager = days.getView().findViewById(R.id.pager);
        // Pages the day view to the start of day 3, the day with the overlapping events.
        pager.setCurrentItem(dayIndex(days.presenter.getDays(), dayStart(3)));
        shadowOf(Looper.getMainLooper()).idle();

        View page = days.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("extras_time") == dayStart(3)).findFirst().get().getView();
        RelativeLayout grid = page.findViewById(R.id.cl_event_view);
        int width = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH);
        // Child order of the grid: the birthday overlaps nothing and keeps the full width at 0,
        // while the two overlapping events split the width, the later one starting at half.
        assertEquals(Arrays.asList("Anna's birthday@0", "Design review@0", "Budget call@" + width / 2), events(grid));
    }

    @Test
    public void weekViewShowsTheThreeDaysEventsInTheirColumns() {
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.WEEK);
        WeekEventFragment weeks = fragment(activity, WeekEventFragment.class);
        View page = weeks.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("position_fragment") == weeks.presenter.getTodayIndex() / 7)
                .findFirst().get().getView();

        int column = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH) / 7;
        List<String> shown = events(page.findViewById(R.id.cl_event_view));
        // All five events fall in this week; only the three without an overlap are checked for
        // their column.
        assertEquals(5, shown.size());
        // Column offsets are day number times width / 7, so with a 1080-pixel width "Retro" on day
        // 5 is at 5 * 154 = 770.
        assertTrue(shown.containsAll(Arrays.asList("Stand-up@" + column, "Retro@" + 5 * column,
                "Anna's birthday@" + 3 * column)));
    }

    @Test
    public void monthViewMarksTheThreeDaysAndADaysPopupListsItsEvents() {
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.MONTH);
        MonthEventFragment months = fragment(activity, MonthEventFragment.class);
        View page = months.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("position_fragment") == months.presenter.getCurrentMonthIndex())
                .findFirst().get().getView();
        LinearLayout grid = page.findViewById(R.id.ll_month);
        int row = -1;
        // Looks through up to six week rows for the one whose first date shows weekStart's day of
        // the month; the loop stops once found, and row stays -1 if none matches.
        for (int week = 0; week < 6 && row < 0; week++) {
            ViewGroup dateLine = grid.getChildAt(week).findViewById(R.id.date_line);
            TextView first = dateLine.getChildAt(0).findViewById(R.id.tv_date);
            if (first.getText().toString().equals(new DayItem(weekStart).getDayOfMonth())) {
                row = week;
            }
        }
        // The second child of the week row holds the event bars.
        RelativeLayout bars = (RelativeLayout) ((ViewGroup) grid.getChildAt(row)).getChildAt(1);
        int column = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH) / 7;
        assertTrue(events(bars).containsAll(Arrays.asList("Stand-up@" + column, "Design review@" + 3 * column,
                "Retro@" + 5 * column)));

        ViewGroup dateLine = grid.getChildAt(row).findViewById(R.id.date_line);
        // The fourth date cell is day 3 of the week, whose tap opens the popup for that day.
        Tap.on(dateLine.getChildAt(3));
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView list = popup.findViewById(R.id.rv_event);
        assertEquals(3, list.getAdapter().getItemCount());

        // Its new-event entry opens the event form for that day.
        Tap.on(popup.getWindow().getDecorView(), activity.getString(R.string.event_new));
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateEventActivity.class.getName(), form.getComponent().getClassName());
        // The form is started with the tapped day's start in seconds.
        assertEquals(dayStart(3), form.getIntExtra("extras_time_second", 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void listViewListsTheEventsInOrderUnderDayHeadersAndPlusOpensTheEventForm() {
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.LIST);
        ListEventFragment list = fragment(activity, ListEventFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.rv_event);
        nl.branorio.checkforhotmail.adapter.EventAdapter adapter = (nl.branorio.checkforhotmail.adapter.EventAdapter) rows.getAdapter();

        List<String> subjects = new ArrayList<>();
        List<Long> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            EventItem item = adapter.getItem(i);
            if (!item.isNoEvent) {
                subjects.add(item.subject);
                headers.add(adapter.getHeaderId(i));
            }
        }
        assertEquals(Arrays.asList("Stand-up", "Design review", "Budget call", "Anna's birthday", "Retro"), subjects);
        // Each event's header id is the start of its day in seconds, so the three day-3 events
        // share one header.
        assertEquals(Arrays.asList((long) dayStart(1), (long) dayStart(3), (long) dayStart(3), (long) dayStart(3),
                (long) dayStart(5)), headers);

        // The add action is fed to the activity directly as a menu item.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionAdd));
        assertEquals(CreateEventActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A finger on the row's title opens the event; its Edit opens the form, whose save renames it on the server. */
    @Test
    public void aListRowOpensTheEventAndItsEditRenamesItOnTheServer() {
        TestScheduler clicks = new TestScheduler();
        // Work scheduled on the computation scheduler now waits until the test moves this clock,
        // which happens after save with 250 ms.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clicks);
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.LIST);
        // The list opens on today's place: it is scrolled to the event's row first.
        RecyclerView rows = fragment(activity, ListEventFragment.class).getView().findViewById(R.id.rv_event);
        nl.branorio.checkforhotmail.adapter.EventAdapter adapter = (nl.branorio.checkforhotmail.adapter.EventAdapter) rows.getAdapter();
        // Finds the row of "Retro" and scrolls to it, so a row with that text is on screen to be
        // tapped.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if ("Retro".equals(adapter.getItem(i).subject)) {
                rows.scrollToPosition(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(activity.getWindow().getDecorView(), "Retro");
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, opened).setup().get();
        assertEquals("Retro", ((TextView) detail.findViewById(R.id.txtEventSubject)).getText().toString());

        Tap.on(detail.getWindow().getDecorView(), detail.getString(R.string.event_detail_edit));
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class, edit).setup().get();
        EditText name = (EditText) form.findViewById(R.id.edtEventName);
        assertEquals("Retro", name.getText().toString());
        name.setText("Retrospective");
        form.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionSaveEvent));
        clicks.advanceTimeBy(250, TimeUnit.MILLISECONDS);

        // The edited event's id comes from the form's intent, and the server is then checked under
        // that id.
        String id = edit.getStringExtra("key_event_id");
        assertEquals("Retrospective", server.outlookEvent(id).get("Subject").getAsString());
        // Exactly one PATCH for the event reached the server; signIn cleared the log, so earlier
        // requests do not count.
        assertEquals(1, server.requests("PATCH", "/events/" + id).size());
    }

    @Test
    public void refreshBringsInAnEventAddedOnTheServer() throws IOException {
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.LIST);
        JsonObject planning = event("Planning", CALENDAR, 4, 11 * 60, 12 * 60);
        // The event is posted straight to the server's calendar events URL, without the app, so
        // the app first learns of it on refresh.
        planning.remove("CalendarId");
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/v2.0/me/calendars/" + CALENDAR + "/events")
                .header("Authorization", "Bearer outlook-access-seed")
                .post(RequestBody.create(MediaType.parse("application/json"), planning.toString())).build()).execute().close();

        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionRefresh));
        // Plays the sync until the list shows the new event, failing after ten seconds.
        EventTestSupport.syncUntil(() -> subjects(activity).contains("Planning"));
        // "Planning" is on day 4, so it falls between the day-3 events and "Retro" on day 5.
        assertEquals(Arrays.asList("Stand-up", "Design review", "Budget call", "Anna's birthday", "Planning", "Retro"),
                subjects(activity));
    }

    @Test
    public void untickingACalendarInTheFilterHidesItsEvents() {
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.LIST);
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionFilter));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // Taps the filter list's second row, then confirms.
        Tap.on(filter.getListView().getChildAt(1));
        Tap.on(filter.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Stand-up", "Design review", "Budget call", "Retro"), subjects(activity));
        // The hidden state is kept where CalendarLayoutUtils reads it, not only in the list.
        assertFalse(CalendarLayoutUtils.isCalendarVisible(BIRTHDAYS));
    }

    @Test
    public void swipingTheWeekPagerShowsTheNextWeek() {
        EventViewActivity activity = open(CalendarLayoutUtils.CalendarViewMode.WEEK);
        WeekEventFragment weeks = fragment(activity, WeekEventFragment.class);
        AmosViewPager pager = weeks.getView().findViewById(R.id.pager);
        int thisWeek = pager.getCurrentItem();
        pager.setCurrentItem(thisWeek + 1);
        shadowOf(Looper.getMainLooper()).idle();

        // After paging forward, the current day index is the first day of the next week, so
        // today's index 17 gives (17 / 7 + 1) * 7 = 21.
        assertEquals((weeks.presenter.getTodayIndex() / 7 + 1) * 7, weeks.presenter.getCurrentDayIndex());
        View page = weeks.getChildFragmentManager().getFragments().stream()
                .filter(f -> f != null && f.getArguments().getInt("position_fragment") == thisWeek + 1).findFirst().get().getView();
        TextView firstDay = ((ViewGroup) page.findViewById(R.id.rv_day_view_header)).getChildAt(0).findViewById(R.id.tv_day_of_month);
        // The first header column of the next page shows the day seven days after weekStart.
        assertEquals(new DayItem(dayStart(7)).getDayOfMonth(), firstDay.getText().toString());
        // No seeded event falls in the next week, so its grid has no event views.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.cl_event_view)).getChildCount());
    }
}
