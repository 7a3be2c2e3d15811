package nl.branorio.checkforhotmail.module.home.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.custom.EmailCompleteView;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.customize.CustomizeViewActivity;
import nl.branorio.checkforhotmail.module.customize.CustomizeViewPresenter;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.service.SyncAccountTest;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import stubs.server.LocalMailServer;

/**
 * Against the stand-in server: the inbox comes from the server, a pull brings in a mail
 * added there, a delete reaches the server's Deleted Items once the undo bar is gone, and so does a
 * new mail written from Home reach its Sent Items once the sending bar is gone; with a second
 * account the unified inbox lists both accounts' inbox mail, and new mail from that account's inbox
 * reaches that account's sent mail.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSyncTest {

    private LocalMailServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = LocalMailServer.start();
        ApiUrls.setLocalServer(server.url());
        HomeTestData.clear();
        HomeTestData.account();
        // One synced account: the sync that sign-in starts has stored the server's mail.
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), HomeTestData.ACCOUNT);
        runSyncs();
        waitUntil(() -> HomeTestData.folderOf("AAMkMsg-invoice") != null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        HomeTestData.clear();
        server.close();
    }

    private FolderMessageFragment list() {
        shadowOf(Looper.getMainLooper()).idle();
        return (FolderMessageFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Runs the sync requests the app made, as the system would start the service. */
    private void runSyncs() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            if (SyncDataService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(SyncDataService.class, intent).handleIntent();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 s: the syncs answer on other threads. */
    private static void waitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private List<String> subjects() {
        return HomeTestData.subjects(home);
    }

    @Test
    public void inboxComesFromTheServerAndAPullBringsInNewMail() throws Exception {
        assertTrue(subjects().contains("RE: Trip to Lyon next week"));
        assertTrue(subjects().contains("Your December invoice"));

        // A mail to the account itself lands in its inbox on the server.
        String mail = "{\"Message\": {\"Subject\": \"Fresh from the server\", \"Body\": {\"ContentType\": \"Text\", "
                + "\"Content\": \"Hello\"}, \"ToRecipients\": [{\"EmailAddress\": {\"Address\": "
                + "\"alice.moreau@outlook.example\"}}]}}";
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/v2.0/me/sendmail")
                .header("Authorization", "Bearer outlook-access-seed")
                .post(RequestBody.create(MediaType.parse("application/json"), mail)).build()).execute().close();

        list().onRetryRefresh();
        runSyncs();
        waitUntil(() -> subjects().contains("Fresh from the server"));
        assertEquals("Fresh from the server", subjects().get(0));
    }

    @Test
    public void theUnifiedInboxListsBothAccountsInboxMail() {
        SyncAccountTest.synced(SyncAccountTest.signIn(server, AccountType.GMAIL));
        PreferenceUtils.saveBoolean(CustomizeViewPresenter.KEY_SHOW_UNIFIED_INBOX, false);
        // The mailboxes screen offers the unified inbox to two accounts; a tap on its box turns it on.
        Tap.on(HomeTestData.drawer(home), home.getString(R.string.home_drawer_mailboxes));
        ActivityController<CustomizeViewActivity> customize = Robolectric.buildActivity(CustomizeViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Tap.on(customize.get().getWindow().getDecorView(), home.getString(R.string.customize_show_unified_inbox));
        customize.get().onBackPressed();
        customize.pause().stop().destroy();
        assertTrue(PreferenceUtils.getBoolean(CustomizeViewPresenter.KEY_SHOW_UNIFIED_INBOX, false));

        assertTrue(pickAccount(-1).startsWith("All accounts"));
        assertTrue(subjects().containsAll(Arrays.asList("Your December invoice", "Deployment window")));
    }

    /** In the unified inbox, an undone delete of one conversation of each account puts both back where they were. */
    @Test
    public void undoingADeleteOfBothAccountsMailInTheUnifiedInboxPutsEachBack() {
        SyncAccountTest.synced(SyncAccountTest.signIn(server, AccountType.GMAIL));
        pickAccount(-1);
        // Back closes the drawer over the list.
        home.onBackPressed();
        HomeTestData.slide(home);
        FolderMessageFragment list = list();
        List<String> ids = new ArrayList<>();
        List<String> folders = new ArrayList<>();
        for (String subject : Arrays.asList("Your December invoice", "Deployment window")) {
            int i = subjects().indexOf(subject);
            ConversationItem item = list.messageAdapter.getItems().get(i);
            ids.add(item.latest().id);
            folders.add(HomeTestData.folderOf(item.latest().id));
            item.isSelect = true;
            list.onEventControl(2002, item, null, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(home.findViewById(R.id.ll_delete));
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(home.findViewById(R.id.snackbar_action));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(folders.get(0), HomeTestData.folderOf(ids.get(0)));
        assertEquals(folders.get(1), HomeTestData.folderOf(ids.get(1)));
    }

    /** New mail from the second account's inbox is written from that account, and sent from it. */
    @Test
    public void newMailFromTheSecondAccountsInboxIsInItsSentMail() {
        SyncAccountTest.synced(SyncAccountTest.signIn(server, AccountType.GMAIL));
        pickAccount(1);
        writeNewMail("From the second account");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SyncAccountTest.runServices(() -> server.gmailMessages("SENT").toString().contains("From the second account"));
        assertTrue(server.gmailMessages("SENT").toString().contains("From the second account"));
        assertFalse(onServer("sentitems").contains("From the second account"));
    }

    /** Taps the drawer's account and picks the switcher's row (the last when -1); gives the row's words. */
    private String pickAccount(int row) {
        Tap.on(HomeTestData.drawer(home).findViewById(R.id.infoAccount));
        ListView rows = (ListView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        TextView picked = (TextView) rows.getChildAt(row < 0 ? rows.getChildCount() - 1 : row);
        Tap.on(picked);
        return picked.getText().toString();
    }

    @Test
    public void deletedConversationsReachTheServersTrashAfterTheSync() {
        FolderMessageFragment list = list();
        for (int i = 0; i < 2; i++) {
            ConversationItem item = list.messageAdapter.getItems().get(i);
            item.isSelect = true;
            list.onEventControl(2002, item, null, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(home.findViewById(R.id.ll_delete));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        runSyncs();

        waitUntil(() -> onServer("deleteditems").contains("RE: Trip to Lyon next week") && onServer("deleteditems").contains("Your December invoice"));
    }

    @Test
    public void theNewMailEntryWritesAMailThatIsSentWhenTheSendingBarClosesAndOneUndoneIsNot() {
        writeNewMail("Plans");
        android.widget.TextView bar = (android.widget.TextView) home.findViewById(R.id.snackbar_text);
        assertTrue(bar.isShown());
        assertEquals(home.getString(R.string.sending_email), bar.getText().toString());
        assertFalse(onServer("sentitems").contains("Plans"));
        // The bar closes by itself: the mail is sent, with no refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        runSyncs();
        waitUntil(() -> onServer("sentitems").contains("Plans"));

        // Undo keeps the mail a draft: a later sync of the account's actions saves it to Drafts, unsent.
        writeNewMail("Second thoughts");
        Tap.on(home.findViewById(R.id.snackbar_action));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SyncDataService.queueAccountActions(RuntimeEnvironment.getApplication(),
                nl.branorio.checkforhotmail.util.AccountUtil.getAccount(HomeTestData.ACCOUNT));
        SyncAccountTest.runServices(() -> onServer("drafts").contains("Second thoughts"));
        assertTrue(onServer("drafts").contains("Second thoughts"));
        assertFalse(onServer("sentitems").contains("Second thoughts"));
    }

    /** Home's toolbar entry "New mail", the composer's Send to Bruno, and its result back to Home. */
    private void writeNewMail(String subject) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar);
        assertEquals("New mail", toolbar.getMenu().findItem(R.id.home_action_new_mail).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.home_action_new_mail, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        ComposingActivity composer = Robolectric.buildActivity(ComposingActivity.class, asked.intent).setup().get();
        ((EmailCompleteView) composer.findViewById(R.id.toComplete)).addRecipients(
                java.util.Arrays.asList(new RecipientItem("Bruno", "bruno.keller@mail.example")));
        ((android.widget.EditText) composer.findViewById(R.id.editSubject)).setText(subject);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(composer).clickMenuItem(R.id.actionSend);
        waitUntil(composer::isFinishing);
        shadowOf(home).receiveResult(asked.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> onServer(String folder) {
        List<String> subjects = new ArrayList<>();
        for (JsonObject message : server.outlookMessages(folder)) {
            subjects.add(message.get("Subject").getAsString());
        }
        return subjects;
    }
}
