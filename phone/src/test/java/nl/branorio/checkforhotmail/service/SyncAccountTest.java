/*
 * Drives the app's sync from a signed-in account through to Realm against a LocalMailServer, then
 * checks what was stored and which requests the server saw. Each test calls signIn to build and
 * save an account from the server's token, profile and folders. It then starts SyncDataService, or
 * gets there through the setup screen, and pumps the started service intents through runServices
 * until a condition on Realm or the sync state holds. The server's URL is registered with ApiUrls
 * before each test body and cleared after it. signIn, synced, runServices and count are public
 * static, and SystemAccountTest and OutlookSignInTest reuse them.
 */
package nl.branorio.checkforhotmail.service;

import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.contact.CachedContact;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.login.accountsetting.AccountSettingActivity;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.sync.SyncStateManager;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import stubs.server.LocalMailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync engine from the app's start, against the stand-in server: an account signed in, then
 * SyncDataService's queued intents run one after the other, as the platform would.
 * The queue itself and the token refresh are tested in ActionSyncHelperTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class SyncAccountTest {

    private LocalMailServer server;

    @Before
    public void startServer() throws IOException {
        server = LocalMailServer.start();
        // Registered before any test body runs, so the repository calls in signIn and the sync
        // they trigger are aimed at this server's URL.
        ApiUrls.setLocalServer(server.url());
    }

    @After
    public void stopServer() throws IOException {
        // Reset to null before the server closes, so no later code keeps a URL that no longer
        // answers.
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void syncAccountFillsRealmWithTheOutlookAccount() {
        AccountItem account = signIn(server, AccountType.OUTLOOK);

        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), account.getId());
        // The condition waits only on contacts and calendar events for the account. Messages are
        // not part of it and are asserted after it returns, so the test relies on them being
        // stored by the time both of those exist.
        runServices(() -> count(CachedContact.class, account.getId()) > 0 && count(EventRecord.class, account.getId()) > 0);

        // The expected count is the sum of the server's messages over every folder the sign-in
        // saved. The sync must therefore store each message of each folder exactly once under this
        // account id.
        int onServer = 0;
        for (nl.branorio.checkforhotmail.data.model.item.FolderItem folder : account.getFolders()) {
            onServer += server.outlookMessages(folder.id).size();
        }
        assertEquals(onServer, count(MessageEntity.class, account.getId()));
        Realm realm = Realm.getDefaultInstance();
        // Looks up one seeded message by its server id and checks the fields the sync maps from
        // it: subject, folder id, well-known folder name, read flag and attachment flag.
        MessageEntity message = realm.where(MessageEntity.class).equalTo("id", "AAMkMsg-welcome").findFirst();
        assertEquals("Trip to Lyon next week", message.getSubject());
        assertEquals("AQMkFolder-inbox", message.getFolderId());
        assertEquals("inbox", message.getWellKnownName());
        assertFalse(message.isRead());
        assertTrue(message.hasAttachments());
        realm.close();
        // runServices gives up after 20 seconds without failing, so this repeats the event check
        // to make a timed-out wait fail the test.
        assertTrue(count(EventRecord.class, account.getId()) > 0);
    }

    @Test
    public void aMoveQueuedOfflineIsSentOnTheNextSyncAndLeavesTheQueue() {
        AccountItem account = signIn(server, AccountType.OUTLOOK);
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), account.getId());
        // Waits until the account's message sync state counts as synced, so the first sync is over
        // before the folder ids are read and the move is made.
        runServices(() -> SyncStateManager.isSynced(SyncStateManager.getMessageSyncState(account)));
        String inbox = account.getInboxFolder().id;
        String archive = account.getArchiveFolder().id;

        // The move runs through the repository with no service pumped in between. It is therefore
        // left queued as exactly one PendingMoveOperation for the account, as the next line
        // asserts.
        AmosApplication.getRepository(RuntimeEnvironment.getApplication())
                .moveToFolder(new ConversationItem("AAMkMsg-invoice"), archive, inbox, "move-1").toBlocking().first();
        assertEquals(1, count(PendingMoveOperation.class, account.getId()));
        // syncAll, not syncAccount, is what sends the queued move here; the wait ends only when
        // this account's queue is empty.
        SyncDataService.syncAll(RuntimeEnvironment.getApplication());
        runServices(() -> count(PendingMoveOperation.class, account.getId()) == 0);

        assertEquals(0, count(PendingMoveOperation.class, account.getId()));
        // signIn cleared the request log, so this counts every POST to /move since then. The
        // queued move is sent exactly once, not again by later passes.
        assertEquals(1, server.requests("POST", "/move").size());
        assertTrue(subjects(server.outlookMessages(archive)).contains("Your December invoice"));
        assertFalse(subjects(server.outlookMessages(inbox)).contains("Your December invoice"));
        // The stored copy took the id the server gave the moved message.
        Realm realm = Realm.getDefaultInstance();
        // Found by subject because the stored id changes. Its folder is now the archive, and its
        // id is one the server knows, which ties the stored copy to the server's moved message.
        MessageEntity moved = realm.where(MessageEntity.class).equalTo("subject", "Your December invoice").findFirst();
        assertEquals(archive, moved.getFolderId());
        assertNotNull(server.outlookMessage(moved.getId()));
        realm.close();
    }

    @Test
    public void theGmailAccountSyncsThroughLabelsMessagesAndBatch() {
        AccountItem account = signIn(server, AccountType.GMAIL);
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), account.getId());
        runServices(() -> SyncStateManager.isSynced(SyncStateManager.getMessageSyncState(account)));

        // seedCount reads the Gmail message count from the server's seed file, so this holds for
        // whatever the seed contains.
        assertEquals(seedCount("gmail"), count(MessageEntity.class, account.getId()));
        // signIn's own label request was cleared from the log, so exactly one labels GET comes
        // from the sync itself.
        assertEquals(1, server.requests("GET", "/gmail/v1/users/me/labels").size());
        // The messages must arrive through at least one batch POST.
        assertFalse(server.requests("POST", "/batch/gmail/v1").isEmpty());
        Realm realm = Realm.getDefaultInstance();
        MessageEntity message = realm.where(MessageEntity.class).equalTo("id", "18c0a1b2c3d4e5f3").findFirst();
        assertEquals("Deployment window", message.getSubject());
        // A Gmail message's folder id holds the account id joined to the label id, so it is
        // checked with contains rather than equality.
        assertTrue(message.getFolderId().contains(account.getId() + "_Label_1"));
        realm.close();
    }

    @Test
    public void theDaysAndFoldersChosenOnTheSetupScreenKeepOlderMailAndAnUntickedFolderOut() {
        HomeTestData.clear();
        AccountItem account = signIn(server, AccountType.OUTLOOK);
        // The setup screen, as the settings open it for an account just added.
        AccountSettingActivity setup = Robolectric.buildActivity(AccountSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountSettingActivity.class)
                        .putExtra("extra_account_id", account.getId()).putExtra("extra_acivity_call", 1003)).setup().get();
        // Opens the days-to-sync dialog and clicks its first entry (position 0). The main looper
        // is idled so the choice's posted work runs before the next tap.
        Tap.on(setup.findViewById(R.id.rlDaysToSync));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(setup.findViewById(R.id.rlFoldersToSync));
        Dialog folders = ShadowDialog.getLatestDialog();
        // The dialog's list is not laid out on its own here, so it is measured and laid out at
        // exactly 480 by 2000 pixels before its children are read. A row outside that area would
        // not be a child and could not be found by the loop.
        RecyclerView rows = (RecyclerView) folders.findViewById(R.id.rvFolders);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        // Only the row named Projects is tapped; its checkbox must be shown, as a user would see
        // it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("Projects".equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
                assertTrue(row.findViewById(R.id.cbSelect).isShown());
                Tap.on(row.findViewById(R.id.cbSelect));
            }
        }
        Tap.on(folders.findViewById(R.id.btnSave));
        shadowOf(Looper.getMainLooper()).idle();
        // Next must close the setup screen.
        Tap.on(setup.findViewById(R.id.txtNext));
        assertTrue(setup.isFinishing());

        // The account's first sync, then the folder sync of the periodic job.
        runServices(() -> SyncStateManager.isSynced(SyncStateManager.getMessageSyncState(account)));
        SyncDataService.syncAll(RuntimeEnvironment.getApplication());
        // Waits until the stored state of the AQMkFolder-deleted folder contains a delta token,
        // which shows that syncAll's folder pass has reached that folder.
        runServices(() -> SyncStateManager.getFolderMessagesState(account, "AQMkFolder-deleted", null).contains("deltatoken"));

        Realm realm = Realm.getDefaultInstance();
        // The recent message is stored while the other two are absent. No GET request names the
        // Projects folder id, so the unticked folder is never fetched.
        assertNotNull(realm.where(MessageEntity.class).equalTo("subject", "Trip to Lyon next week").findFirst());
        assertNull(realm.where(MessageEntity.class).equalTo("subject", "Old newsletter").findFirst());
        assertNull(realm.where(MessageEntity.class).equalTo("subject", "Kick-off notes").findFirst());
        realm.close();
        assertTrue(server.requests("GET", "AQMkFolder-projects").isEmpty());
    }

    // ----- helpers -----

    private static int seedCount(String service) {
        // Parses the server's default seed file and counts the messages array under the given
        // service key. A file that cannot be read fails the test as IllegalStateException.
        try (java.io.Reader seed = new java.io.FileReader(LocalMailServer.defaultSeed())) {
            return new Gson().fromJson(seed, com.google.gson.JsonObject.class)
                    .getAsJsonObject(service).getAsJsonArray("messages").size();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.util.List<String> subjects(java.util.List<com.google.gson.JsonObject> messages) {
        java.util.List<String> subjects = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject message : messages) {
            // Server messages carry their subject under "Subject". A message without that key
            // throws here, because get returns null.
            subjects.add(message.get("Subject").getAsString());
        }
        return subjects;
    }

    /**
     * What the sign-in leaves behind: a token from the server's token endpoint, and the account
     * built from the profile, folders and calendars, saved.
     */
    public static AccountItem signIn(LocalMailServer server, AccountType type) {
        MailRepository repository = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        String provider = type == AccountType.GMAIL ? "gmail" : "outlook";
        // The token is built from JSON holding an access token the server issues for the provider
        // and a refresh token made from the provider name. No sign-in screen is involved.
        TokenVO token = new Gson().fromJson("{\"token_type\":\"Bearer\",\"access_token\":\"" + server.issueAccessToken(provider)
                + "\",\"refresh_token\":\"" + provider + "-refresh-seed\"}", TokenVO.class);
        AccountItem account;
        // Gmail accounts are built from the Gmail profile and its label list. Every other type
        // uses the Outlook profile, its mail folders and its calendars. Each repository call
        // blocks on its first emission.
        if (type == AccountType.GMAIL) {
            String auth = "Bearer " + token.getAccessToken();
            nl.branorio.checkforhotmail.data.model.vo.gmail.GmailProfileVO profile = repository.getGmailProfile(auth).toBlocking().first();
            TokenItem tokenItem = new TokenItem(token, type, profile.email);
            account = new AccountItem(tokenItem, profile, repository.getLabels(tokenItem).toBlocking().first().values, "");
        } else {
            String auth = "Bearer " + token.getAccessToken();
            nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO profile = repository.getOutlookProfile(auth).toBlocking().first();
            TokenItem tokenItem = new TokenItem(token, type, profile.getAccountEmail());
            account = new AccountItem(tokenItem, profile, repository.getMailFolder(tokenItem).toBlocking().first().values, "",
                    repository.getAllCalendars(tokenItem).toBlocking().first().values);
        }
        // The account is saved twice: through AccountUtil and as an AccountRealm row.
        // copyToRealmOrUpdate replaces an existing row with the same key instead of adding a
        // second one.
        AccountUtil.save(account);
        // As the sign-in stores it, with its folders, which the mail list names a message's folder from.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new nl.branorio.checkforhotmail.db.account.AccountRealm(account));
        realm.commitTransaction();
        realm.close();
        // Clears the requests made by this setup, so each test's request counts start from its own
        // sync.
        server.clearRequests();
        return account;
    }

    /** The account's first sync, run until its mail is synced. */
    public static AccountItem synced(AccountItem account) {
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), account.getId());
        runServices(() -> SyncStateManager.isSynced(SyncStateManager.getMessageSyncState(account)));
        return account;
    }

    /**
     * Runs each service intent the app starts (SyncDataService, EmailSyncService, ScheduleService, the
     * watch link's WearService and WearServiceNotification), as the platform would, and lets the main
     * looper run, until done holds and nothing is left to run.
     */
    @SuppressWarnings("unchecked")
    public static void runServices(BooleanSupplier done) {
        // Hard limit of 20000 ms. On timeout the method returns without failing, so callers assert
        // their condition afterwards.
        long end = System.currentTimeMillis() + 20000;
        // Counts consecutive polls in which no intent was pending and done held.
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            // The main looper is drained first so work posted to it can start services before the
            // queue is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Each started intent is run to completion on this thread, one at a time in start
            // order, and any intent resets the quiet streak.
            if (intent != null) {
                quiet = 0;
                try {
                    Class<?> type = Class.forName(intent.getComponent().getClassName());
                    // An IntentService gets handleIntent, and a WearableListenerService gets
                    // onStartCommand with flags 0 and start id 1. Any other service class is taken
                    // off the queue without being run.
                    if (IntentService.class.isAssignableFrom(type)) {
                        Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
                    } else if (WearableListenerService.class.isAssignableFrom(type)) {
                        Robolectric.buildService((Class<WearableListenerService>) type, intent).create().startCommand(0, 1);
                    }
                } catch (ClassNotFoundException e) {
                    // A component class that cannot be loaded fails the test.
                    throw new AssertionError(e);
                }
                // Loops back without sleeping, so a burst of intents is drained quickly.
                continue;
            }
            // A false done resets the streak. Done must hold on 26 quiet polls in a row, about 26
            // × 20 ms plus looper time, so work started just after done first holds still gets
            // run.
            quiet = done.getAsBoolean() ? quiet + 1 : 0;
            if (quiet > 25) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption ends the wait early without failing.
                return;
            }
        }
    }

    public static long count(Class<? extends io.realm.RealmObject> type, String accountId) {
        Realm realm = Realm.getDefaultInstance();
        // Counts rows of the type whose accountId field equals the given id, so the type must have
        // an accountId field.
        long count = realm.where(type).equalTo("accountId", accountId).count();
        realm.close();
        return count;
    }
}
