/*
 * Static helpers shared by the event tests, working against a local mail server and the app's
 * default Realm store. signIn gets a token and profile from the server, builds the Outlook account
 * and stores it, then clears the server's request log. serverWithEvents writes a copy of the
 * default seed with the given events and starts a server on it; it also empties the event store,
 * which outlives a test class. syncUntil plays the SyncDataService intents the app started until a
 * condition holds. The remaining helpers store one server event directly, or open the day view and
 * find an event view on a given day's page.
 */
package nl.branorio.checkforhotmail.module.event;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.account.AccountRealm;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.event.eventview.day.fragment.DayEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.DateUtils2;
import stubs.server.LocalMailServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * What the event tests share: the Outlook account as sign-in leaves it, a server with given events and
 * the app's sync run until they are stored, an event of the server stored as the calendar sync stores
 * it, and the day view of the calendar screen.
 */
public final class EventTestSupport {

    /**
     * Calendar id given to each event stored through storeServerEvent.
     */
    static final String CALENDAR = "AAMkCal-default";

    private EventTestSupport() {
    }

    public static AccountItem signIn(LocalMailServer server, MailRepository repository) {
        // The token JSON is built by hand: the access token is one the server issues, and the
        // refresh token is a fixed string.
        TokenVO token = new Gson().fromJson("{\"token_type\":\"Bearer\",\"access_token\":\"" + server.issueAccessToken("outlook")
                + "\",\"refresh_token\":\"outlook-refresh-seed\"}", TokenVO.class);
        // The profile request carries the token as a Bearer header; toBlocking().first() waits for
        // the first value, so the account is complete before it is saved.
        OutlookProfileVO profile = repository.getOutlookProfile("Bearer " + token.getAccessToken()).toBlocking().first();
        TokenItem tokenItem = new TokenItem(token, AccountType.OUTLOOK, profile.getAccountEmail());
        // The account's folders and calendars come from the server's first response for each.
        AccountItem account = new AccountItem(tokenItem, profile, repository.getMailFolder(tokenItem).toBlocking().first().values, "",
                repository.getAllCalendars(tokenItem).toBlocking().first().values);
        AccountUtil.save(account);
        // The account is stored with its folders, as the sign-in keeps it: Home's mail rows name a message's folder from it.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new AccountRealm(account));
        realm.commitTransaction();
        realm.close();
        // Drops the sign-in requests from the server's log, so a test's request counts start from
        // zero.
        server.clearRequests();
        return account;
    }

    /**
     * The stand-in server whose calendars hold these events instead of the seed's, with the events
     * an earlier test stored dropped from the app's store.
     */
    public static LocalMailServer serverWithEvents(JsonObject... events) throws IOException {
        // Reads and parses the default seed file, then only the "outlook" object's "events" array
        // is replaced; the rest of the seed stays as it was.
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(LocalMailServer.defaultSeed().toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        JsonArray list = new JsonArray();
        for (JsonObject event : events) {
            list.add(event);
        }
        seed.getAsJsonObject("outlook").add("events", list);
        // The new seed goes to a temporary file that is removed when the JVM exits.
        File file = File.createTempFile("server-seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Emptied before the server starts, so a count of stored events sees only what the coming
        // sync stores.
        clearEvents();
        return LocalMailServer.start(file);
    }

    /** Drops the stored events: the store outlives a test class. */
    public static void clearEvents() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deletes every EventRecord, whatever account or calendar it belongs to.
        realm.where(EventRecord.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /** Runs the sync requests the app made, as the system starts the service, until done holds (10 s at most). */
    public static void syncUntil(java.util.function.BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        // Deadline ten seconds from now; the condition is checked before each round, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Drains every service intent started so far; only SyncDataService intents are run,
            // and the rest are taken from the queue and dropped.
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
                if (SyncDataService.class.getName().equals(intent.getComponent().getClassName())) {
                    // handleIntent runs the service's work on this thread, so any sync it does is
                    // finished before the next intent.
                    Robolectric.buildIntentService(SyncDataService.class, intent).handleIntent();
                }
            }
            // Runs whatever the sync posted to the main looper, such as screen updates that a
            // condition may read.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Waits 20 ms between rounds; an interrupt becomes an assertion failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static long storedEvents() {
        Realm realm = Realm.getDefaultInstance();
        // Counts every stored event in the store.
        long count = realm.where(EventRecord.class).count();
        realm.close();
        return count;
    }

    static EventRecord storeServerEvent(MailRepository repository, AccountItem account, String eventId) {
        EventVO vo = repository.getEventById(account.getToken(), eventId).toBlocking().first();
        // The record gets the account's id and the fixed CALENDAR id; copyToRealmOrUpdate replaces
        // a record with the same primary key.
        EventRecord record = new EventRecord(vo, account.getId(), CALENDAR);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        realm.close();
        return record;
    }

    static EventViewActivity openDayView() {
        EventViewActivity activity = Robolectric.buildActivity(EventViewActivity.class).setup().get();
        chooseView(activity, R.id.viewDay);
        return activity;
    }

    /** A finger on the screen's title opens the view-mode menu, and the item (R.id.viewDay, ...) is chosen in it. */
    public static void chooseView(EventViewActivity activity, int item) {
        Tap.on(activity.findViewById(R.id.rlActionBar));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // Runs the fragment swap the menu choice queued, so the new view's fragment exists before
        // a caller looks it up.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The event views of the day view's page of the day starting at dayStart (seconds). */
    static List<View> dayEvents(EventViewActivity activity, int dayStart) {
        // The last DayEventFragment in the list wins; if there is none, days stays null and the
        // next line throws.
        DayEventFragment days = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DayEventFragment) {
                days = (DayEventFragment) fragment;
            }
        }
        List<DayItem> items = days.presenter.getDays();
        for (int i = 0; i < items.size(); i++) {
            // Pages the pager to the day whose start matches; if no day matches, the current page
            // stays.
            if (items.get(i).getTimeInSeconds() == dayStart) {
                ((android.support.v4.view.ViewPager) days.getView().findViewById(R.id.pager)).setCurrentItem(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // The page fragment is picked by its "extras_time" argument; null entries in the list are
        // skipped, and if no page matches, page stays null.
        for (Fragment fragment : days.getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getArguments().getInt("extras_time") == dayStart) {
                page = fragment.getView();
            }
        }
        List<View> views = new ArrayList<>();
        // All-day events come first in the list, then the events of the hours grid.
        for (int id : new int[]{R.id.ll_event_all_day, R.id.cl_event_view}) {
            ViewGroup container = page.findViewById(id);
            for (int i = 0; i < container.getChildCount(); i++) {
                views.add(container.getChildAt(i));
            }
        }
        return views;
    }

    static View dayEvent(EventViewActivity activity, int dayStart, String subject) {
        for (View view : dayEvents(activity, dayStart)) {
            TextView text = view.findViewById(R.id.tv_subject);
            // The first view whose subject text equals the given subject is returned; views
            // without a subject view are skipped.
            if (text != null && subject.contentEquals(text.getText())) {
                return view;
            }
        }
        return null;
    }

    static int startOfDay(int seconds) {
        // Narrowed to int, the unit the day items and page arguments are compared in.
        return (int) DateUtils2.getStartOfDay(seconds);
    }
}
