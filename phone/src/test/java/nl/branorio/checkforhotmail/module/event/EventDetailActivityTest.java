/*
 * Robolectric tests for the event detail screen, opened the way the calendar's day view opens it.
 * setUp makes RxJava's IO and Android main-thread schedulers run work at once, starts a local mail
 * server and signs in against it. It then stores one server event and keeps its start and end in
 * seconds. openFromDayView taps that event in the day view and builds the detail activity from the
 * intent the tap started for a result. It keeps the day view and that intent in fields, so a test
 * can hand the detail's result back to the day view. tearDown undoes the hooks and the server URL,
 * then closes the server.
 */
package nl.branorio.checkforhotmail.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.IOException;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import stubs.server.LocalMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * The server's "Design review" (organised by someone else, two attendees) opened from the
 * calendar's day view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class EventDetailActivityTest {

    /**
     * Id of the server event that the tests store, open, accept and delete; after each action the
     * server is asked for it again by the same id.
     */
    private static final String REVIEW = "AAMkEvt-review";

    private LocalMailServer server;
    /**
     * Event bounds in seconds, as stored; the day page is chosen by the start of the start's day,
     * and the time text is checked against this range.
     */
    private int start;
    private int end;
    /**
     * Both fields are set by openFromDayView; the delete test passes detailRequest back into
     * dayView as the activity result.
     */
    private EventViewActivity dayView;
    private Intent detailRequest;

    @Before
    public void setUp() throws IOException {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // Cleared first, so a hook left registered by an earlier test does not clash with the
        // registration below.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public rx.Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        rx.android.schedulers.AndroidSchedulers.reset(); // the main-thread scheduler is cached once per JVM
        server = LocalMailServer.start();
        // The API base URL must point at the local server before the repository makes the sign-in
        // and event requests below.
        ApiUrls.setLocalServer(server.url());
        MailRepository repository = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        AccountItem account = EventTestSupport.signIn(server, repository);
        // Sign-in must come first: the event is fetched with the account's token and stored under
        // its id.
        EventRecord review = EventTestSupport.storeServerEvent(repository, account, REVIEW);
        start = review.getStart().getTimeInSeconds();
        end = review.getEnd().getTimeInSeconds();
    }

    @After
    public void tearDown() throws IOException {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        rx.android.schedulers.AndroidSchedulers.reset();
        ApiUrls.setLocalServer(null);
        server.close();
    }

    /** Taps the event in the day view and starts the screen the tap asked for. */
    private EventDetailActivity openFromDayView() {
        dayView = EventTestSupport.openDayView();
        View event = EventTestSupport.dayEvent(dayView, EventTestSupport.startOfDay(start), "Design review");
        // The finger scrolls the day's hours to the event, then taps it.
        ViewParent scroll = event.getParent();
        // Walks up the parents to the nearest NestedScrollView; if there is none, getParent
        // eventually returns null and this throws.
        while (!(scroll instanceof NestedScrollView)) {
            scroll = scroll.getParent();
        }
        ((NestedScrollView) scroll).scrollTo(0, (int) event.getTranslationY());
        Tap.on(event);
        // The tap starts the detail screen for a result; the record holds the intent the test
        // needs to build and later answer that screen.
        ShadowActivity.IntentForResult request = shadowOf(dayView).getNextStartedActivityForResult();
        detailRequest = request.intent;
        assertEquals(EventDetailActivity.class.getName(), detailRequest.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(EventDetailActivity.class, detailRequest).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDayViewOpensTheEventWithItsTitleTimeAndAttendees() {
        EventDetailActivity detail = openFromDayView();

        assertEquals("Design review", text(detail, R.id.txtEventSubject));
        // The expected text comes from the same formatter the screen uses, so the check does not
        // depend on locale or time zone.
        assertEquals(DateUtils2.formatTimeRange(detail, start, end), text(detail, R.id.txtEventTime));
        assertEquals("Alice Moreau, Bruno Keller", text(detail, R.id.txtEventAttendees));
    }

    @Test
    public void acceptRecordsTheResponseOnTheServer() {
        EventDetailActivity detail = openFromDayView();

        Tap.on(detail.findViewById(R.id.btnAccept));

        // Reads the server's stored copy of the event, so this checks what reached the server, not
        // what the screen shows.
        assertEquals("Accepted", server.outlookEvent(REVIEW).getAsJsonObject("ResponseStatus").get("Response").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void deleteRemovesTheEventFromTheServerAndFromTheDayView() {
        EventDetailActivity detail = openFromDayView();

        Tap.on(detail.findViewById(R.id.btnDelete));
        // Delete asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the work the delete posted to the main looper before the server and the result are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(server.outlookEvent(REVIEW));
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(REVIEW, result.getStringExtra("result_extra_event_id"));
        // Delivers the result as the system would on return; afterwards dayEvent finds no view
        // with the subject and returns null.
        shadowOf(dayView).receiveResult(detailRequest, shadowOf(detail).getResultCode(), result);
        assertNull(EventTestSupport.dayEvent(dayView, EventTestSupport.startOfDay(start), "Design review"));
    }
}
