/*
 * Tests MailDetailActivity against a LocalMailServer whose seed adds a meeting invitation. Each
 * test gets a Realm of its own, signs in and syncs through SyncAccountTest, and then clears the
 * server's request log. open builds the screen from MailDetailActivity.Arguments, while pager,
 * page and adapter reach the shown ConversationFragment and its MailConversationAdapter. What the
 * app queues reaches the server only when runServices runs the started services, so the tests poll
 * server state with it or with waitFor. compose, send and forward drive ComposingActivity and hand
 * its result back to the caller.
 */
package nl.branorio.checkforhotmail.module.detail;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.detail.conversation.ConversationFragment;
import nl.branorio.checkforhotmail.module.detail.conversation.MailConversationAdapter;
import nl.branorio.checkforhotmail.service.DownloadService;
import nl.branorio.checkforhotmail.service.SyncAccountTest;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import stubs.server.LocalMailServer;

import static nl.branorio.checkforhotmail.service.SyncAccountTest.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading mail: an Outlook account signed in and synced from the stand-in server, then the
 * detail screen opened on the inbox's first conversation, as the list opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class MailDetailTest {

    private LocalMailServer server;
    /**
     * The synced account; its ids and folders feed open and the Realm queries.
     */
    private AccountItem account;

    @Before
    public void signInAndSync() throws IOException {
        // The in-memory store outlives a test; each test gets a store of its own.
        Realm.setDefaultConfiguration(new io.realm.RealmConfiguration.Builder().name(java.util.UUID.randomUUID() + ".realm").build());
        // seedWithInvitation writes the default seed plus the invitation to a temp file, and the
        // server starts from it.
        server = LocalMailServer.start(seedWithInvitation());
        ApiUrls.setLocalServer(server.url());
        account = SyncAccountTest.synced(SyncAccountTest.signIn(server, AccountType.OUTLOOK));
        // With the log cleared, later checks such as requests("POST", "/accept") see only requests
        // made during the test.
        server.clearRequests();
    }

    @After
    public void stopServer() throws IOException {
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void openingAConversationShowsItsMessagesAndMarksItReadOnTheServer() {
        // The trip conversation opens with its two messages.
        MailDetailActivity activity = open("AAQkConv-trip");

        List<MessageItem> shown = adapter(activity).getItems();
        assertEquals(2, shown.size());
        assertTrue(bodies(shown).contains("The train leaves at 9:12 on Monday."));

        // Opening the conversation queues the read flag, and runServices pushes it to the server.
        runServices(() -> server.outlookMessage("AAMkMsg-welcome").get("IsRead").getAsBoolean());
        assertTrue(server.outlookMessage("AAMkMsg-welcome").get("IsRead").getAsBoolean());
    }

    @Test
    public void nextShowsTheNextConversationOfTheFolder() {
        MailDetailActivity activity = open("AAQkConv-trip");

        // Next moves the pager to item 1, which is expected to be the invoice conversation.
        shadowOf(activity).clickMenuItem(R.id.actionNext);
        idle();

        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("Your December invoice", adapter(activity).getItems().get(0).subject);
    }

    @Test
    public void theMenuOfTheConversationShownActsOnItAfterNextToo() {
        // Home's second conversation, between the trip and the invitation.
        nl.branorio.checkforhotmail.module.home.HomeActivity home = Robolectric.buildActivity(
                nl.branorio.checkforhotmail.module.home.HomeActivity.class).setup().get();
        // scrolledTo scrolls Home's message list until the invoice's subject shows, and that text
        // is tapped. The detail screen is then built from the intent Home started for a result.
        Tap.on(scrolledTo(home.findViewById(R.id.rv_message_folder), "Your December invoice"), "Your December invoice");
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        idle();
        // The id of the conversation's first message, used to check its flag on the server.
        String invoice = adapter(activity).getItems().get(0).id;

        // The invoice is flagged: its menu offers Unflag.
        overflowEntry(activity, "Unflag");
        runServices(() -> !server.outlookFlagged(invoice));
        assertFalse(server.outlookFlagged(invoice));

        // After Next, the menu must act on the shown conversation, the invitation, and not on the
        // invoice the screen opened with.
        Tap.on(activity.getWindow().getDecorView(), "Next");
        assertEquals("Roadmap planning", adapter(activity).getItems().get(0).subject);
        overflowEntry(activity, "Flag");
        runServices(() -> server.outlookFlagged("AAMkMsg-invite"));
        assertTrue(server.outlookFlagged("AAMkMsg-invite"));
        overflowEntry(activity, "Move");
        // Archive is tapped in the move dialog.
        Tap.on(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Archive");
        // The screen closes; Home's undo bar closes by itself, and the move reaches the server.
        assertTrue(activity.isFinishing());
        // The detail screen's result goes to Home; the 5 s idle lets Home's undo bar time out,
        // after which the move is synced.
        shadowOf(home).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        BooleanSupplier moved = () -> server.outlookMessages("archive").toString().contains("Roadmap planning");
        runServices(moved);
        assertTrue(moved.getAsBoolean());
        // The move has to take only the shown conversation: the invoice must still be in the
        // inbox.
        assertFalse(server.outlookMessages("inbox").toString().contains("Roadmap planning"));
        assertTrue(server.outlookMessages("inbox").toString().contains("Your December invoice"));
    }

    @Test
    public void deleteReturnsTheDeletedIdAndTheConversationLeavesTheInbox() {
        MailDetailActivity activity = open("AAQkConv-trip");

        // Delete finishes the screen with result code 20100. The deleted conversation's id is in
        // the "result_extra_deleted_conversations" list.
        shadowOf(activity).clickMenuItem(R.id.actionDelete);
        idle();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(20100, shadow.getResultCode());
        assertEquals("AAQkConv-trip", shadow.getResultIntent()
                .getStringArrayListExtra("result_extra_deleted_conversations").get(0));
        Realm realm = Realm.getDefaultInstance();
        // No message of the conversation is left in the inbox folder locally. contains matches the
        // folder id as a substring.
        assertEquals(0, realm.where(MessageEntity.class).equalTo("conversationId", "AAQkConv-trip")
                .contains("folderId", account.getInboxFolder().id).count());
        realm.close();
    }

    @Test
    public void downloadingAnAttachmentWritesTheServersBytesAndOpensTheFile() throws IOException {
        // The service is created and bound by hand, so the activity's bind gets this very instance
        // and its onBind binder.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // As on a device, the public Downloads folder is inside the external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        MailDetailActivity activity = open("AAQkConv-trip");
        // The server's copy of the conversation brings the attachments' details.
        waitFor(() -> withAttachment(adapter(activity).getItems()) != null);
        MessageItem withTickets = withAttachment(adapter(activity).getItems());

        // The tickets came in the older message, below the newest: the user scrolls to it, opens it,
        // and puts a finger on the tickets' tile under it.
        int row = adapter(activity).getItems().indexOf(withTickets);
        list(activity).scrollBy(0, list(activity).getChildAt(0).getHeight());
        Tap.on(list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.mainLayout));
        android.view.View tile = list(activity).findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.rlFileAttachParent);
        Tap.onScrolled(tile);
        assertEquals("tickets.txt", ((android.widget.TextView) tile.findViewById(R.id.txtName)).getText().toString());
        // The tile shows its file kind's shape, not a line.
        assertTrue(tile.findViewById(R.id.image).getHeight() > tile.findViewById(R.id.txtName).getHeight());
        Intent download;
        // Started services without a "type" extra, such as sync intents, are skipped. The loop
        // stops at the first intent that has one, or at null when none is left.
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (download != null && !download.hasExtra("type"));
        assertTrue("the tap started no download", download != null);
        // The platform lists the started service as running (Ion asks before it answers).
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = download.getComponent();
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
        // The download intent is handed straight to the bound service instance.
        service.onStartCommand(download, 0, 1);
        Intent[] opened = new Intent[1];
        // A lambda cannot assign a local, so the one-element array carries the opened intent out
        // of it.
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        java.io.File file = withTickets.attachments.get(0).downloadedFile;
        // The file's bytes must equal the server attachment's base64-decoded ContentBytes.
        com.google.gson.JsonObject served = server.outlookMessage(withTickets.id).getAsJsonArray("Attachments")
                .get(0).getAsJsonObject();
        assertEquals("tickets.txt", served.get("Name").getAsString());
        org.junit.Assert.assertArrayEquals(java.util.Base64.getDecoder().decode(served.get("ContentBytes").getAsString()),
                java.nio.file.Files.readAllBytes(file.toPath()));
    }

    @Test
    public void schedulingMovesTheMailToScheduledAndTheAlarmBringsItBackToTheInbox() {
        MailDetailActivity activity = open("AAQkConv-trip");

        shadowOf(activity).clickMenuItem(R.id.actionScheduled);
        idle();
        // The second choice: tomorrow morning.
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getListView().performItemClick(null, 1, 1);
        idle();

        assertTrue(activity.isFinishing());
        Realm realm = Realm.getDefaultInstance();
        // Every message of the conversation must now sit in the scheduled folder locally.
        for (MessageEntity message : realm.where(MessageEntity.class).equalTo("conversationId", "AAQkConv-trip").findAll()) {
            assertEquals(account.getScheduledFolder().id, message.getFolderId());
        }
        realm.close();
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        // The mail's alarm, beside the reminders of the day's events.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm scheduledAlarm = null;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm set : shadowOf(alarms).getScheduledAlarms()) {
            // Of the alarms set, the one whose trigger time equals
            // AnalyticsUtils.getScheduleTime(10001) is taken; if several match, the last one wins.
            if (set.triggerAtTime == nl.branorio.checkforhotmail.util.AnalyticsUtils.getScheduleTime(10001).getTimeInMillis()) {
                scheduledAlarm = set;
            }
        }
        assertTrue(scheduledAlarm != null);
        String scheduled = account.getScheduledFolder().id;
        // The conversation's two messages must reach the server's scheduled folder.
        runServices(() -> server.outlookMessages(scheduled).size() == 2);
        assertEquals(2, server.outlookMessages(scheduled).size());

        // The alarm goes off: the mail comes back to the inbox.
        Intent alarm = shadowOf(scheduledAlarm.operation).getSavedIntent();
        new nl.branorio.checkforhotmail.receiver.SchedulerReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        Intent back;
        // Started services are skipped until one whose class name ends with "ScheduleService"
        // comes up.
        do {
            back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (back != null && !back.getComponent().getClassName().endsWith("ScheduleService"));
        // onHandleIntent is called through reflection, and it runs synchronously on the service
        // built from that intent.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                Robolectric.buildService(nl.branorio.checkforhotmail.service.schedule.ScheduleService.class, back).create().get(),
                "onHandleIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, back));
        // Both messages are back in the inbox locally.
        waitFor(() -> inboxCount("AAQkConv-trip") == 2);
        assertEquals(2, inboxCount("AAQkConv-trip"));
        // And on the server.
        runServices(() -> server.outlookMessages(scheduled).isEmpty());
        assertEquals(0, server.outlookMessages(scheduled).size());
        // After the return, the server's inbox is expected to hold 4 messages.
        assertEquals(4, server.outlookMessages("inbox").size());
    }

    @Test
    public void acceptingAnInvitationSendsTheResponseAndTheOverlappingEventIsListed() {
        MailDetailActivity activity = open("AAQkConv-invite");
        // The availability list is filled asynchronously, so it is polled before it is read; its
        // first overlapping event must be "Design review".
        waitFor(() -> adapter(activity).getItems().get(0).listEventAvailability != null);

        assertEquals("Design review", adapter(activity).getItems().get(0).listEventAvailability.get(0).subject);
        Tap.on(scrolledTo(activity, R.id.acceptEventLayout));
        // The positive button sends a plain acceptance without a text of one's own.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The request log was cleared in setUp, so any POST to /accept comes from this tap.
        waitFor(() -> !server.requests("POST", "/accept").isEmpty());

        assertEquals("Accepted", server.outlookEvent("AAMkEvt-invite")
                .getAsJsonObject("ResponseStatus").get("Response").getAsString());
    }

    @Test
    public void aForwardIsSentWhenTheSendingBarClosesAndOneUndoneIsNot() {
        MailDetailActivity activity = open("AAQkConv-trip");

        // Right after the forward, the sending bar shows and nothing is in Sent Items yet.
        forward(activity);
        android.widget.TextView bar = (android.widget.TextView) activity.findViewById(R.id.snackbar_text);
        assertTrue(bar.isShown());
        assertEquals(activity.getString(R.string.sending_email), bar.getText().toString());
        assertEquals(0, sentCount("Fw: RE: Trip to Lyon next week"));
        // The bar closes by itself: the forward is sent, with no refresh.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // After the bar's 5 s, runServices pushes the send, and exactly one forward must arrive.
        runServices(() -> sentCount("Fw: RE: Trip to Lyon next week") == 1);
        assertEquals(1, sentCount("Fw: RE: Trip to Lyon next week"));

        forward(activity);
        // The bar's action button undoes the second forward.
        activity.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Undo keeps it a draft: a later sync of the account's actions saves it to Drafts, unsent.
        SyncDataService.queueAccountActions(RuntimeEnvironment.getApplication(), account);
        BooleanSupplier inDrafts = () -> server.outlookMessages("drafts").stream()
                .anyMatch(message -> "Fw: RE: Trip to Lyon next week".equals(message.get("Subject").getAsString()));
        runServices(inDrafts);
        assertTrue(inDrafts.getAsBoolean());
        // The undone forward is not sent: Sent Items still holds only the first one.
        assertEquals(1, sentCount("Fw: RE: Trip to Lyon next week"));
    }

    @Test
    public void theResponseAndPriorityDialogsShowTheirWordsAndWhatIsChosenThereReachesTheServer() {
        MailDetailActivity activity = open("AAQkConv-invite");
        waitFor(() -> adapter(activity).getItems().get(0).listEventAvailability != null);

        // Accept, with a response of one's own.
        Tap.on(scrolledTo(activity, R.id.acceptEventLayout));
        // The neutral button opens the dialog for writing one's own response.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(input.findViewById(R.id.tv_cancel).isShown());
        ((android.widget.EditText) input.findViewById(R.id.et_content)).setText("I will bring the slides.");
        // tap checks that the button is shown, has a size and carries the OK label before tapping
        // it.
        tap(input.findViewById(R.id.tv_ok), R.string.text_ok);
        waitFor(() -> !server.requests("POST", "/accept").isEmpty());
        // The text written in the dialog must be in the body of the first accept request.
        assertTrue(server.requests("POST", "/accept").get(0).bodyText().contains("I will bring the slides."));

        // A reply of high priority, from the message's own reply button.
        compose(activity, scrolledTo(activity, R.id.btnReply), composer -> {
            shadowOf(composer).clickMenuItem(R.id.actionSetImportance);
            android.app.Dialog priority = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // High priority is chosen; the other two options must show their own labels.
            tap(priority.findViewById(R.id.cbHighPriority), R.string.text_priority_high);
            assertEquals(priority.getContext().getString(R.string.text_priority_low),
                    ((android.widget.TextView) priority.findViewById(R.id.cbLowPriority)).getText().toString());
            assertEquals(priority.getContext().getString(R.string.text_priority_normal),
                    ((android.widget.TextView) priority.findViewById(R.id.cbNoPriority)).getText().toString());
            assertTrue(priority.findViewById(R.id.txtCancel).isShown());
            tap(priority.findViewById(R.id.txtSave), R.string.text_save);
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        runServices(() -> sentCount("Re: Roadmap planning") == 1);
        // Every sent message with this subject must have High importance.
        for (com.google.gson.JsonObject message : server.outlookMessages("sentitems")) {
            if ("Re: Roadmap planning".equals(message.get("Subject").getAsString())) {
                assertEquals("High", message.get("Importance").getAsString());
            }
        }
        assertEquals(1, sentCount("Re: Roadmap planning"));
    }

    @Test
    public void aReplyKeptAsADraftIsSavedInDraftsUnsentAndLaterSentOnce() {
        MailDetailActivity activity = open("AAQkConv-trip");
        // The reply's subject is "Re: " plus the first message's subject.
        String subject = "Re: " + adapter(activity).getItems().get(0).subject;

        // Reply, write, then back and Save draft.
        compose(activity, scrolledTo(activity, R.id.btnReply), composer -> {
            ((android.widget.EditText) composer.findViewById(R.id.edtContent)).setText("I will check the times.");
            // Back with unsent text opens a dialog, and its positive button keeps the reply as a
            // draft. The composer closes, so send inside compose only reports it closed.
            composer.onBackPressed();
            ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        });
        SyncDataService.queueAccountActions(RuntimeEnvironment.getApplication(), account);
        runServices(() -> inFolder("drafts", subject) == 1);
        assertEquals(1, inFolder("drafts", subject));
        assertEquals(0, inFolder("sentitems", subject));

        // Tapped in Home's Drafts folder, it opens in the composer; with a new body, it is sent.
        nl.branorio.checkforhotmail.module.home.HomeActivity home = Robolectric.buildActivity(
                nl.branorio.checkforhotmail.module.home.HomeActivity.class).setup().get();
        // draftOpened opens Home's Drafts folder and taps the draft, which starts the composer.
        nl.branorio.checkforhotmail.module.composing.ComposingActivity composer = draftOpened(home, "Drafts", subject);
        android.widget.EditText content = (android.widget.EditText) composer.findViewById(R.id.edtContent);
        // startsWith, because the draft's body may hold more text after the typed line.
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("I will check the times."));
        content.setText("Monday suits me.");
        assertTrue(send(composer));
        // Home's sending bar closes by itself, and the mail is sent.
        shadowOf(home).receiveResult(composer.getIntent(), shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The draft must leave Drafts as the sent mail arrives in Sent Items.
        runServices(() -> inFolder("sentitems", subject) == 1 && inFolder("drafts", subject) == 0);
        assertEquals(1, inFolder("sentitems", subject));
        assertTrue(server.outlookMessages("sentitems").toString().contains("Monday suits me."));
        assertEquals(0, inFolder("drafts", subject));
    }

    @Test
    public void aReplySentFromThePageJoinsTheMessagesShown() {
        MailDetailActivity activity = open("AAQkConv-trip");

        // The reply is written and sent, and the composer's result is handed back to the page.
        compose(activity, scrolledTo(activity, R.id.btnReply), composer ->
                ((android.widget.EditText) composer.findViewById(R.id.edtContent)).setText("See you on the platform."));

        // The page reads the conversation again: the reply is a third message on it.
        assertEquals(3, adapter(activity).getItems().size());
        assertTrue(bodies(adapter(activity).getItems()).contains("See you on the platform."));
    }

    // ----- helpers -----

    /** Home's drawer, the folder's row, then the draft's row tapped: the composer that the tap starts. */
    public static nl.branorio.checkforhotmail.module.composing.ComposingActivity draftOpened(
            nl.branorio.checkforhotmail.module.home.HomeActivity home, String folder, String subject) {
        // The folder row is found by scrolling the drawer's list and tapped by its name.
        android.view.View drawer = nl.branorio.checkforhotmail.module.home.label.HomeTestData.drawer(home);
        Tap.on(scrolledTo(drawer.findViewById(R.id.rv_folder), folder), folder);
        nl.branorio.checkforhotmail.module.home.label.HomeTestData.slide(home);
        Tap.on(scrolledTo(home.findViewById(R.id.rv_message_folder), subject), subject);
        // The tap starts the composer for a result, and the composer is built from that recorded
        // intent.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        return Robolectric.buildActivity(nl.branorio.checkforhotmail.module.composing.ComposingActivity.class, asked.intent).setup().get();
    }

    /** Forward on the page, the composer's Send to Chloe, and its result back to the page. */
    private static void forward(MailDetailActivity activity) {
        // The recipient is added straight to the To field rather than typed.
        compose(activity, page(activity).getView().findViewById(R.id.btnForward), composer -> ((nl.branorio.checkforhotmail.custom.EmailCompleteView) composer
                .findViewById(R.id.toComplete)).addRecipients(java.util.Arrays.asList(
                new nl.branorio.checkforhotmail.data.model.item.RecipientItem("Chloe", "chloe.durand@mail.example"))));
    }

    /** The button tapped (forward, a message's reply), what the user writes, Send, and the composer's result back to the page. */
    private static void compose(MailDetailActivity activity, android.view.View button,
                                java.util.function.Consumer<nl.branorio.checkforhotmail.module.composing.ComposingActivity> write) {
        Tap.on(button);
        // The button starts the composer for a result, and the composer is built from that
        // recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        nl.branorio.checkforhotmail.module.composing.ComposingActivity composer = Robolectric.buildActivity(
                nl.branorio.checkforhotmail.module.composing.ComposingActivity.class, asked.intent).setup().get();
        write.accept(composer);
        idle();
        // The result is handed back only when the composer closed; otherwise the page gets
        // nothing.
        if (send(composer)) {
            shadowOf(activity).receiveResult(asked.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
            idle();
        }
    }

    /** Send, unless the writing closed the composer already; true when it is closed. */
    private static boolean send(nl.branorio.checkforhotmail.module.composing.ComposingActivity composer) {
        // Send is clicked only while the composer is still open, for instance when Save draft has
        // closed it already.
        if (!composer.isFinishing()) {
            shadowOf(composer).clickMenuItem(R.id.actionSend);
        }
        android.webkit.WebView quoted = (android.webkit.WebView) composer.findViewById(R.id.wbQuotedText);
        // While the composer stays open, ComposingTest.answerScript is tried on the quoted-text
        // WebView until it succeeds or the screen finishes.
        waitFor(() -> composer.isFinishing() || nl.branorio.checkforhotmail.module.composing.ComposingTest.answerScript(quoted));
        waitFor(composer::isFinishing);
        // Each waitFor allows up to 20 s, and the result shows whether the composer closed in that
        // time.
        return composer.isFinishing();
    }

    /** The toolbar's overflow button tapped, then the entry with the words in the list that it opens. */
    private static void overflowEntry(MailDetailActivity activity, String entry) {
        // The overflow button is found by its content description, since it shows no text.
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(
                android.support.v7.appcompat.R.string.abc_action_menu_overflow_description), android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Tap.on(found.get(0));
        // The popup's content view holds the menu entries, which are tapped by their text.
        android.view.View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        idle();
        Tap.on(list, entry);
        idle();
    }

    /** A view of a dialog that is shown, has a size and holds the words, tapped. */
    private static void tap(android.view.View view, int words) {
        idle();
        // The dialog's root is measured with 0 specs, which are UNSPECIFIED, and then laid out at
        // its measured size, so the view gets a real width and height before the checks.
        view.getRootView().measure(0, 0);
        view.getRootView().layout(0, 0, view.getRootView().getMeasuredWidth(), view.getRootView().getMeasuredHeight());
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // The view must be a TextView showing the expected string resource.
        assertEquals(view.getContext().getString(words), ((android.widget.TextView) view).getText().toString());
        Tap.on(view);
        idle();
    }

    private int sentCount(String subject) {
        // Sent Items is the folder named "sentitems" on the server.
        return inFolder("sentitems", subject);
    }

    /** How many of the server's messages in the folder have the subject. */
    private int inFolder(String folder, String subject) {
        // Only subjects that match exactly count; a "Re: " or "Fw: " prefix makes a different
        // subject.
        int count = 0;
        for (com.google.gson.JsonObject message : server.outlookMessages(folder)) {
            count += subject.equals(message.get("Subject").getAsString()) ? 1 : 0;
        }
        return count;
    }

    /** The seed of the stand-in server, with an invitation to a meeting at the time of the design review. */
    private static java.io.File seedWithInvitation() throws IOException {
        com.google.gson.JsonObject seed;
        // The default seed is read as a JsonObject so the invitation can be added to it.
        try (java.io.Reader reader = new java.io.FileReader(LocalMailServer.defaultSeed())) {
            seed = new Gson().fromJson(reader, com.google.gson.JsonObject.class);
        }
        // The same event JSON is added twice: as an event in the calendar, and inside the
        // invitation message as its Event.
        String event = "{\"Id\":\"AAMkEvt-invite\",\"CalendarId\":\"AAMkCal-default\",\"Subject\":\"Roadmap planning\","
                + "\"Start\":{\"DateTime\":\"today+1T14:30\",\"TimeZone\":\"UTC\"},\"End\":{\"DateTime\":\"today+1T15:30\",\"TimeZone\":\"UTC\"},"
                + "\"Organizer\":{\"EmailAddress\":{\"Name\":\"Bruno Keller\",\"Address\":\"bruno.keller@mail.example\"}},"
                + "\"Attendees\":[{\"EmailAddress\":{\"Name\":\"Alice Moreau\",\"Address\":\"alice.moreau@outlook.example\"},\"Type\":\"Required\"}],"
                + "\"Body\":{\"ContentType\":\"HTML\",\"Content\":\"<p>Roadmap for next quarter.</p>\"},"
                + "\"ResponseStatus\":{\"Response\":\"NotResponded\"}}";
        com.google.gson.JsonObject outlook = seed.getAsJsonObject("outlook");
        outlook.getAsJsonArray("events").add(new Gson().fromJson(event, com.google.gson.JsonObject.class));
        // The invitation is a MeetingRequest in the inbox under conversation AAQkConv-invite, the
        // id the invitation tests open.
        com.google.gson.JsonObject invitation = new Gson().fromJson("{\"Id\":\"AAMkMsg-invite\",\"ParentFolderId\":\"inbox\","
                + "\"ConversationId\":\"AAQkConv-invite\",\"Subject\":\"Roadmap planning\",\"ReceivedDateTime\":\"today-6T10:00\","
                + "\"From\":{\"EmailAddress\":{\"Name\":\"Bruno Keller\",\"Address\":\"bruno.keller@mail.example\"}},"
                + "\"ToRecipients\":[{\"EmailAddress\":{\"Name\":\"Alice Moreau\",\"Address\":\"alice.moreau@outlook.example\"}}],"
                + "\"Body\":{\"ContentType\":\"HTML\",\"Content\":\"<p>Shall we plan the roadmap?</p>\"},\"IsRead\":true,"
                + "\"MeetingMessageType\":\"MeetingRequest\"}", com.google.gson.JsonObject.class);
        invitation.add("Event", new Gson().fromJson(event, com.google.gson.JsonObject.class));
        outlook.getAsJsonArray("messages").add(invitation);
        // The seed goes to a temp file that is deleted when the JVM exits.
        java.io.File file = java.io.File.createTempFile("server-seed", ".json");
        file.deleteOnExit();
        try (java.io.Writer writer = new java.io.FileWriter(file)) {
            new Gson().toJson(seed, writer);
        }
        return file;
    }

    private long inboxCount(String conversationId) {
        Realm realm = Realm.getDefaultInstance();
        // Counts the conversation's messages whose folder id contains the inbox's id.
        long count = realm.where(MessageEntity.class).equalTo("conversationId", conversationId)
                .contains("folderId", account.getInboxFolder().id).count();
        realm.close();
        return count;
    }

    private static android.support.v7.widget.RecyclerView list(MailDetailActivity activity) {
        // The message list of the page that is currently shown.
        return (android.support.v7.widget.RecyclerView) page(activity).getView().findViewById(R.id.rvEmail);
    }

    /** The first message's view, its list scrolled by a finger until the view's top is at the list's top. */
    private static android.view.View scrolledTo(MailDetailActivity activity, int id) {
        // The view of row 0 is taken; the row must be laid out, or
        // findViewHolderForAdapterPosition gives null.
        android.view.View view = list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
        android.graphics.Rect place = new android.graphics.Rect();
        // The view's rectangle is moved into the list's coordinates, so its top is the distance to
        // scroll.
        list(activity).offsetDescendantRectToMyCoords(view, place);
        list(activity).scrollBy(0, place.top);
        idle();
        return view;
    }

    /** The list, scrolled by a finger a little at a time until a row's text with the words shows. */
    private static android.view.View scrolledTo(android.view.View list, String words) {
        // At most 10 steps of 40 px, 400 px in all. It returns the list itself, so callers tap the
        // text through Tap.on(list, words).
        for (int i = 0; i < 10 && Tap.find(list, words) == null; i++) {
            list.scrollBy(0, 40);
            idle();
        }
        return list;
    }

    private static MessageItem withAttachment(List<MessageItem> messages) {
        // The first message with a non-empty attachment list, or null when there is none.
        for (MessageItem message : messages) {
            if (message.attachments != null && !message.attachments.isEmpty()) {
                return message;
            }
        }
        return null;
    }

    private static ConversationFragment page(MailDetailActivity activity) {
        // The pager's adapter is asked for the item at the current position, which reaches the
        // page already shown.
        return (ConversationFragment) pager(activity).getAdapter()
                .instantiateItem(pager(activity), pager(activity).getCurrentItem());
    }

    /** Lets the main looper and the background work run until done holds (20 s at most). */
    private static void waitFor(BooleanSupplier done) {
        // Like ContactsTest's waitFor, but with 20 s; it returns without failing on timeout or
        // interrupt.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private MailDetailActivity open(String conversationId) {
        // The folder is given by the inbox's id together with the ordinal of OutlookFolder.Inbox.
        MailDetailActivity.Arguments arguments = new MailDetailActivity.Arguments()
                .setViewMode(900)
                .setAccountId(account.getId())
                .setFolder(account.getInboxFolder().id, OutlookFolder.Inbox.ordinal())
                .setConversationId(conversationId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailDetailActivity.class)
                .putExtras(arguments.toBundle());
        MailDetailActivity activity = Robolectric.buildActivity(MailDetailActivity.class, intent).setup().get();
        // An idle lets the screen's first main-thread work run before the test reads it.
        idle();
        return activity;
    }

    private static android.support.v4.view.ViewPager pager(MailDetailActivity activity) {
        return (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager);
    }

    /** The adapter of the page shown. */
    private static MailConversationAdapter adapter(MailDetailActivity activity) {
        Fragment page = (Fragment) pager(activity).getAdapter()
                .instantiateItem(pager(activity), pager(activity).getCurrentItem());
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) page.getView().findViewById(R.id.rvEmail);
        // The cast assumes the page's list is a MailConversationAdapter.
        return (MailConversationAdapter) list.getAdapter();
    }

    private static String bodies(List<MessageItem> messages) {
        StringBuilder text = new StringBuilder();
        for (MessageItem message : messages) {
            // Message bodies are joined with nothing between them, so callers test for contained
            // text.
            text.append(message.body.content);
        }
        return text.toString();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
