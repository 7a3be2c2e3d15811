/*
 * Drives the search screen, opened from Home's menu, against a local mail server seeded with one
 * account, and checks what its list shows: matches for a query, the From filter, the attachment
 * switch, the folder picker, the empty state, paging past the server's first page, opening a
 * result, and a delete with undo. Server answers arrive on other threads, so each check first runs
 * the main looper through waitUntil until searchDone sees the refresh indicator stop. setUp stores
 * the account in Realm and follows Home's own search intent, while tearDown restores the grouping
 * preference and clears Realm.
 */
package nl.branorio.checkforhotmail.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.adapter.FolderMessageAdapter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.db.mail.FolderRecord;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.service.SyncAccountTest;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import stubs.server.LocalMailServer;

/**
 * From Home's search on the stand-in server: the stored mail, then the server's search, with
 * the From filter, the empty state, and a result opening the detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchTest {

    /**
     * The paging test replaces this with a server on its own seed, so tearDown closes whichever
     * one is current.
     */
    private LocalMailServer server;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        server = LocalMailServer.start();
        // Set before any screen is built, so Home and search send their first requests to this
        // server.
        ApiUrls.setLocalServer(server.url());
        // Clears the Realm rows and snackbar state that earlier tests in this process left, then
        // stores the seed's account and makes it current.
        HomeTestData.clear();
        HomeTestData.account();
        // One row per mail: the two mails of the trip are one conversation.
        PreferenceUtils.saveBoolean("key_show_related_email", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.home_action_search);
        // Home's intent is reused as it is, so the search screen gets whatever extras Home put on
        // it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Set back to true, the value the delete test treats as the app's default, so later tests
        // don't start with grouping off.
        PreferenceUtils.saveBoolean("key_show_related_email", true);
        HomeTestData.clear();
        server.close();
    }

    /**
     * Only sets the field's text, and every call is followed by waitUntil(searchDone), so the
     * screen has to search on the text change alone.
     */
    private void type(String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
    }

    private List<String> subjects() {
        List<String> subjects = new ArrayList<>();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_message);
        // Reads the adapter's items rather than the drawn rows, so rows off screen count too, and
        // no adapter yet gives an empty list.
        if (list.getAdapter() != null) {
            for (ConversationItem item : ((FolderMessageAdapter) list.getAdapter()).getItems()) {
                subjects.add(item.latest().subject);
            }
        }
        // Natural order makes the checks independent of the server's order: "RE: Trip to Lyon next
        // week" sorts before "Trip to Lyon next week" because R comes before T.
        subjects.sort(null);
        return subjects;
    }

    /** Runs the main looper until done holds, for at most 10 s: the server answers on other threads. */
    private static void waitUntil(BooleanSupplier done) {
        // The deadline is fixed once, so the assertion fails on the first check after 10 s of
        // unmet waiting.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks posted by server threads, then sleeps 20 ms so those threads can
            // answer before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The supplier-based signature declares no checked exception, so an interrupt
                // becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    private boolean searchDone() {
        // Idling first lets a posted start or stop of the refresh take effect before the indicator
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return !((android.support.v4.widget.SwipeRefreshLayout) search.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    @Test
    public void aWordInTwoSubjectsListsBothAndTheFromFilterOnlyTheSendersOne() {
        // The word is in two subjects, a mail and its reply, and both are listed because setUp
        // turned grouping off.
        type("lyon");
        waitUntil(this::searchDone);
        assertEquals(Arrays.asList("RE: Trip to Lyon next week", "Trip to Lyon next week"), subjects());

        // After the From filter is chosen, the next query is matched against senders, so only one
        // of the two mails stays.
        Tap.on(search.getWindow().getDecorView(), search.getString(R.string.search_from));
        type("bruno");
        waitUntil(this::searchDone);
        assertEquals(Arrays.asList("Trip to Lyon next week"), subjects());

        type("zeppelin");
        waitUntil(this::searchDone);
        // A word in no mail shows the empty layout and hides the list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rv_message).getVisibility());
    }

    @Test
    public void openingAResultShowsItsDetail() {
        type("invoice");
        waitUntil(this::searchDone);
        Intent detail = openFirstResult();
        assertEquals(MailDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent must carry the tapped mail's server id.
        assertEquals("AAMkMsg-invoice", detail.getStringExtra("extra_message_id"));
    }

    @Test
    public void theAttachmentSwitchKeepsOnlyTheMailsWithAttachments() {
        type("lyon");
        waitUntil(this::searchDone);
        // The switch is toggled after results are listed, and the second wait covers the search it
        // causes.
        Tap.on(search.getWindow().getDecorView(), search.getString(R.string.text_attachment));
        waitUntil(this::searchDone);
        assertEquals(Arrays.asList("Trip to Lyon next week"), subjects());
    }

    /** A result in a folder the phone has not stored (Projects) is listed and opens its detail. */
    @Test
    public void aResultInAFolderNotStoredOnThePhoneOpensItsDetail() {
        // An earlier sync in this process may have stored every folder of the server.
        Realm realm = Realm.getDefaultInstance();
        // Deleted in its own transaction and closed before searching, so the folder is absent
        // whatever earlier syncs stored.
        realm.beginTransaction();
        realm.where(FolderRecord.class).equalTo("id", "AQMkFolder-projects").findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        type("kick-off");
        waitUntil(this::searchDone);
        assertEquals(Arrays.asList("Kick-off notes"), subjects());
        // The result is listed although its folder is not stored, and its detail opens with the
        // server's id.
        assertEquals("AAMkMsg-project", openFirstResult().getStringExtra("extra_message_id"));
    }

    /** The folder row opens the picker with no folder chosen; the chosen one narrows the results, on the server too. */
    @Test
    public void theChosenFolderNarrowsTheResults() {
        type("week");
        waitUntil(this::searchDone);
        // One of the three matches lies in Deleted Items, the folder chosen below.
        assertEquals(Arrays.asList("Old newsletter", "RE: Trip to Lyon next week", "Trip to Lyon next week"), subjects());

        Tap.on(search.getWindow().getDecorView(), search.getString(R.string.text_all_folder));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // INVALID_POSITION shows that the picker opens with no row checked.
        assertEquals(ListView.INVALID_POSITION, picker.getListView().getCheckedItemPosition());
        Tap.on(picker.getWindow().getDecorView(), "Deleted Items");
        waitUntil(this::searchDone);

        assertEquals(Arrays.asList("Old newsletter"), subjects());
        // A recorded GET on the trash folder's messages path shows that the narrowing also reached
        // the server.
        assertFalse(server.requests("GET", "/mailfolders/" + HomeTestData.TRASH + "/messages").isEmpty());
    }

    /**
     * With the account synced through SyncDataService and threads shown as the app's default,
     * a result deleted in the detail leaves the list, and the undo bar brings it back unsent.
     */
    @Test
    public void aResultDeletedInTheDetailLeavesTheListAndUndoBringsItBack() {
        // Grouping is on again, and the sync stores the server's mail before the search runs.
        PreferenceUtils.saveBoolean("key_show_related_email", true);
        SyncDataService.syncAccount(search, HomeTestData.ACCOUNT);
        SyncAccountTest.runServices(() -> true);
        type("invoice");
        waitUntil(this::searchDone);
        Intent opened = openFirstResult();
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, opened).setup().get();
        shadowOf(detail).clickMenuItem(R.id.actionDelete);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not carry a result between separately built activities, so the detail's
        // result code and intent are handed to search here.
        shadowOf(search).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The deleted result has left the list before any sync.
        assertEquals(new ArrayList<String>(), subjects());

        Tap.on(search.findViewById(R.id.snackbar_action));
        waitUntil(this::searchDone);
        assertEquals(Arrays.asList("Your December invoice"), subjects());
        // The next sync sends what is still pending: the undone delete is not.
        SyncDataService.syncAccount(search, HomeTestData.ACCOUNT);
        SyncAccountTest.runServices(() -> true);
        // After a second sync the server still files the mail in the inbox, so the undone delete
        // was never sent.
        assertEquals(HomeTestData.INBOX, server.outlookMessage("AAMkMsg-invoice").get("ParentFolderId").getAsString());
    }

    /**
     * With more matches on the server than its first page of 200, scrolling to the end of the list
     * adds the next page: every match shows once.
     */
    @Test
    public void scrollingToTheEndAddsTheServersNextPage() throws Exception {
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(LocalMailServer.defaultSeed().toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        List<String> expected = new ArrayList<>();
        // 205 matches, five more than the server's first page of 200.
        for (int i = 0; i < 205; i++) {
            JsonObject mail = new JsonObject();
            mail.addProperty("Id", "AAMkMsg-expense-" + i);
            mail.addProperty("ParentFolderId", "inbox");
            // Zero padding keeps sorted order equal to index order ("Expense claim 009" before
            // "Expense claim 010"), so expected needs no sort.
            mail.addProperty("Subject", String.format("Expense claim %03d", i));
            // Hour and minute come from i / 60 and i % 60, so each mail gets its own time: i = 125
            // gives 02:05.
            mail.addProperty("ReceivedDateTime", String.format("today-3T%02d:%02d", i / 60, i % 60));
            seed.getAsJsonObject("outlook").getAsJsonArray("messages").add(mail);
            expected.add(String.format("Expense claim %03d", i));
        }
        File file = File.createTempFile("server-seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is closed and ApiUrls is pointed at the new server's url.
        server.close();
        server = LocalMailServer.start(file);
        ApiUrls.setLocalServer(server.url());

        type("expense");
        waitUntil(this::searchDone);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_message);
        // Scrolling to the last row of the first page should bring the next page, and the wait
        // covers that request.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(this::searchDone);
        // Comparing the whole list checks that all 205 arrived and that none came twice.
        assertEquals(expected, subjects());
    }

    /** Taps the first row's subject and gives the detail's intent. */
    private Intent openFirstResult() {
        // subjects() is sorted, so this taps the alphabetically first subject, which need not be
        // the top row.
        Tap.on(search.getWindow().getDecorView(), subjects().get(0));
        // peek leaves the intent queued for the get that follows.
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }
}
