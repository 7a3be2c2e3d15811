/*
 * Drives the event creation form under Robolectric against a local mail server that each test
 * starts, with a signed-in account, and checks both what the form shows and what it posts. Setup
 * sends RxJava I/O and main-thread work to the immediate scheduler and computation work to one
 * shared TestScheduler, so repository calls finish inline while a save waits until save() moves
 * that clock on by 250 ms. Tests fill fields found by their visible text through Tap, set times
 * through onAction, turn wheels with dispatched touches, then read the event back from the server,
 * the repository and the day view. Tear-down resets the hooks and the server URL so the next test
 * starts fresh.
 */
package nl.branorio.checkforhotmail.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.custom.EmailCompleteView;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.module.event.create.CreateEventActivity;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;
import stubs.server.LocalMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * The event form of a signed-in Outlook account saves to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class CreateEventActivityTest {

    private LocalMailServer server;
    private MailRepository repository;
    private AccountItem account;
    /**
     * Virtual clock handed out for every computation-scheduler request; its time moves only when a
     * test calls advanceTimeBy, which is how a pending save is held back or released.
     */
    private final TestScheduler clicks = new TestScheduler();

    @Before
    public void setUp() throws IOException {
        // Repository I/O runs on the calling thread, so a save's network call has finished before
        // the assertions after it.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(scheduler -> clicks);
        // RxAndroid takes a single schedulers hook and throws if one is already registered, so the
        // reset has to come before the registration.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public rx.Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        rx.android.schedulers.AndroidSchedulers.reset(); // the main-thread scheduler is cached once per JVM
        server = LocalMailServer.start();
        ApiUrls.setLocalServer(server.url());
        repository = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        // The returned account is the one whose stored events the tests read back after saving.
        account = EventTestSupport.signIn(server, repository);
    }

    @After
    public void tearDown() throws IOException {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        rx.android.schedulers.AndroidSchedulers.reset();
        // Clearing the URL before closing the server keeps later code from aiming at a port that
        // no longer answers.
        ApiUrls.setLocalServer(null);
        server.close();
    }

    private CreateEventActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the form's views exist and can be
        // looked up by text right away.
        return Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
    }

    private void save(CreateEventActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionSaveEvent));
        // Without advancing the TestScheduler the delayed save never runs and no request reaches
        // the server.
        clicks.advanceTimeBy(250, TimeUnit.MILLISECONDS);
    }

    /** A finger's drag up by a little more than one row of the wheel. */
    private static void turnOneRow(View wheel) {
        Rect seen = new Rect();
        // Global coordinates are needed because the touches enter at the root view, not at the
        // wheel itself.
        wheel.getGlobalVisibleRect(seen);
        long now = SystemClock.uptimeMillis();
        float y = seen.exactCenterY();
        // Down at the centre, move and lift a quarter of the wheel's height higher; a wheel 400 px
        // tall gets a 100 px drag.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - wheel.getHeight() / 4f},
                {MotionEvent.ACTION_UP, y - wheel.getHeight() / 4f}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], seen.exactCenterX(), step[1], 0);
            // Dispatching from the root lets the touch pass through the popup's parents as a real
            // finger's would.
            wheel.getRootView().dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been delivered.
            event.recycle();
        }
    }

    @Test
    public void aNewEventWithTwoAttendeesAndAReminderIsOnTheServerAndInTheDayView() {
        CreateEventActivity activity = open(new Intent());
        View form = activity.getWindow().getDecorView();
        ((EditText) Tap.find(form, activity.getString(R.string.hint_event_title))).setText("Planning");
        ((EmailCompleteView) Tap.find(form, activity.getString(R.string.hint_event_attendees))).addRecipients(Arrays.asList(
                new RecipientItem("Bruno Keller", "bruno.keller@mail.example"),
                new RecipientItem("Chloe Durand", "chloe.durand@mail.example")));
        // Lets the work the recipient view posted to the main looper finish before the times are
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // Epoch seconds, cut to int, for 09:00:00 today.
        int start = (int) (today.getTimeInMillis() / 1000L);
        // Start 09:00 and end 10:00 (start + 3600); the end check below depends on this pair.
        activity.onAction(0, new ActionResultItem(0, new int[]{start, start + 3600}), null, null);
        // The finger scrolls down to the start time; in its popup it takes the End tab and turns the hour wheel on by one hour.
        Tap.onScrolled(activity.findViewById(R.id.txtStartBox));
        // The latest dialog is the time popup that the start box opened.
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Tap.on(popup, activity.getString(R.string.event_time_end));
        turnOneRow(popup.findViewById(R.id.hour_picker));
        Tap.on(popup, "OK");
        Tap.onScrolled(activity.findViewById(R.id.section_remainder));
        // The reminder row opens its own dialog, where the 15-minute option is picked by its
        // label.
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(ReminderOption.MINUTES_15.labelResId));

        save(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("event_id");
        JsonObject event = server.outlookEvent(id);
        assertEquals("Planning", event.get("Subject").getAsString());
        assertEquals(2, event.getAsJsonArray("Attendees").size());
        assertTrue(event.get("IsReminderOn").getAsBoolean());
        assertEquals(15, event.get("ReminderMinutesBeforeStart").getAsInt());
        // The end wheel moved from 10 to 11, so the stored end is 09:00 plus two hours, start +
        // 7200.
        assertEquals(start + 7200, EventTestSupport.storeServerEvent(repository, account, id).getEnd().getTimeInSeconds());
        // The day view is searched on the day that holds the start, by title.
        assertNotNull(EventTestSupport.dayEvent(EventTestSupport.openDayView(), EventTestSupport.startOfDay(start), "Planning"));
    }

    /**
     * The form shows its start and end as it sets them and one details toggle at a time, More details opening the
     * description; the event saved starts as shown, with the description typed, in the calendar chosen on the calendar row.
     */
    @Test
    public void theFormShowsItsTimesAndOneDetailsToggleAtATime() {
        CreateEventActivity activity = open(new Intent());
        View form = activity.getWindow().getDecorView();
        ((EditText) Tap.find(form, activity.getString(R.string.hint_event_title))).setText("Planning");
        String more = activity.getString(R.string.more_details);
        String hide = activity.getString(R.string.hide_details);
        // A null result means no view on the form carries that text yet.
        assertNull(Tap.find(form, "Start box"));
        assertNull(Tap.find(form, "End box"));
        assertNull(Tap.find(form, hide));
        String describe = activity.getString(R.string.hint_event_description);
        assertNull(Tap.find(form, describe));
        TextView details = (TextView) activity.findViewById(R.id.txtMoreDetail);
        assertEquals(more, details.getText().toString());
        // Tapping More details shows the description field and swaps that toggle for Hide details.
        Tap.onScrolled(details);
        EditText description = (EditText) Tap.find(form, describe);
        description.setText("Agenda: the roadmap");
        assertNull(Tap.find(form, more));
        TextView hideDetails = (TextView) activity.findViewById(R.id.txtHideDetail);
        assertEquals(hide, hideDetails.getText().toString());
        Tap.onScrolled(hideDetails);
        assertNull(Tap.find(form, hide));
        // Hiding the details keeps the field but stops it being shown, so the typed text still
        // gets saved.
        assertFalse(description.isShown());
        assertNotNull(Tap.find(form, more));

        Tap.onScrolled(activity.findViewById(R.id.section_calender));
        // Picking the entry in the calendar dialog decides which calendar's events URL receives
        // the POST.
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Calendar");
        save(activity);
        // Exactly one POST proves the save went to the chosen calendar and was not sent twice.
        assertEquals(1, server.requests("POST", "/calendars/" + EventTestSupport.CALENDAR + "/events").size());
        String id = shadowOf(activity).getResultIntent().getStringExtra("event_id");
        assertEquals("Agenda: the roadmap", server.outlookEvent(id).getAsJsonObject("Body").get("Content").getAsString());
        int start = EventTestSupport.storeServerEvent(repository, account, id).getStart().getTimeInSeconds();
        // The formatted date-time split on "-" gives two pieces, and each has to appear inside the
        // start box.
        String[] shown = DateUtils2.formatDateTime(start, DateUtils2.getDateTimeFormat(activity)).split("-");
        assertNotNull(Tap.find(activity.findViewById(R.id.txtStartBox), shown[0]));
        assertNotNull(Tap.find(activity.findViewById(R.id.txtStartBox), shown[1]));
    }

    /** On the 12-hour wheels an end of 11 PM turned on to twelve is noon of that day, not the next day's midnight. */
    @Test
    public void twelvePmOnTheHourWheelIsNoon() {
        // The 12-hour setting is written before the activity opens, so its wheels are built with
        // 12 hours.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        CreateEventActivity activity = open(new Intent());
        ((EditText) Tap.find(activity.getWindow().getDecorView(), activity.getString(R.string.hint_event_title))).setText("Lunch");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        int start = (int) (today.getTimeInMillis() / 1000L);
        // Start 10:00 and end 23:00 (start + 13 * 3600), which the hour wheel shows as 11.
        activity.onAction(0, new ActionResultItem(0, new int[]{start, start + 13 * 3600}), null, null);
        Tap.onScrolled(activity.findViewById(R.id.txtStartBox));
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Tap.on(popup, activity.getString(R.string.event_time_end));
        turnOneRow(popup.findViewById(R.id.hour_picker));
        Tap.on(popup, "OK");

        save(activity);

        String id = shadowOf(activity).getResultIntent().getStringExtra("event_id");
        // One row on gives 12, and the expected end is 12:00 of the same day, start + 7200, not
        // midnight.
        assertEquals(start + 7200, EventTestSupport.storeServerEvent(repository, account, id).getEnd().getTimeInSeconds());
    }

    /** Save tapped and the form discarded at once: nothing reaches the server when the wait is over. */
    @Test
    public void aFormDiscardedRightAfterSaveSendsNothing() {
        // The controller is kept so the test can drive the rest of the lifecycle itself.
        ActivityController<CreateEventActivity> form = Robolectric.buildActivity(CreateEventActivity.class, new Intent()).setup();
        CreateEventActivity activity = form.get();
        ((EditText) Tap.find(activity.getWindow().getDecorView(), activity.getString(R.string.hint_event_title))).setText("Planning");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionSaveEvent));
        // Home is pressed before the clock moves, while the save is still waiting on the
        // TestScheduler.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Idling lets the discard dialog come up before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.text_discard));
        assertTrue(activity.isFinishing());
        // Pause, stop and destroy run so the activity is wholly gone before the pending time is
        // released.
        form.pause().stop().destroy();

        // The 250 ms the save was waiting for now passes; any save still scheduled would post at
        // this point.
        clicks.advanceTimeBy(250, TimeUnit.MILLISECONDS);

        assertTrue(server.requests("POST", "/calendars/" + EventTestSupport.CALENDAR + "/events").isEmpty());
    }

    @Test
    public void anEmptyNameShowsTheRequiredMessageAndSendsNothing() {
        CreateEventActivity activity = open(new Intent());

        // No title was typed, so the form has only its defaults.
        save(activity);

        assertEquals(activity.getString(R.string.error_event_name_is_required), ShadowToast.getTextOfLatestToast());
        // No request on the events path shows the check stopped the save before any network call.
        assertTrue(server.requests("POST", "/events").isEmpty());
        // The form stays open so the user can add the missing name.
        assertFalse(activity.isFinishing());
    }
}
