/*
 * Drives ComposingActivity end to end with Robolectric. Each test signs an account in against a
 * LocalMailServer, opens the composer with extras, edits it through its views and menu items, and
 * sends or saves. The queued ComposeAction rows are then pushed by the app's sync services, and
 * the result is checked in the server's JSON mailboxes. Setup resets the Rx scheduler hooks and
 * points ApiUrls at the server. Teardown deletes the compose actions and messages left in the
 * shared Realm and closes the server. Closing the composer waits for its JavaScript on the quoted
 * WebView, which answerScript answers the way a browser would.
 */
package nl.branorio.checkforhotmail.module.composing;

import static nl.branorio.checkforhotmail.service.SyncAccountTest.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.custom.EmailCompleteView;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.detail.MailDetailTest;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.setting.signature.account.SignatureActivity;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;
import nl.branorio.checkforhotmail.service.SyncAccountTest;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import stubs.server.LocalMailServer;

/**
 * Compose, reply, forward and send: an Outlook account signed in and synced from the
 * stand-in server; the composer is opened as the list, the conversation and Settings open it,
 * and what it queues is sent by the app's action sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class ComposingTest {

    /**
     * A new server is started in setUp and closed in stopServer, so each test talks to its own
     * mailbox.
     */
    private LocalMailServer server;
    /**
     * The signed-in account, which the Gmail test replaces with a Gmail one. open, syncActions and
     * synced all use whichever account is held here.
     */
    private AccountItem account;

    @Before
    public void signInAndSync() throws IOException {
        // Another test may have left its scheduler hooks in the shared sandbox.
        RxAndroidPlugins.getInstance().reset();
        // The app's default main-thread scheduler is reset as well, so it goes back to the main
        // looper that idle drives.
        AndroidSchedulers.reset();
        server = LocalMailServer.start();
        // The URL is set before sign-in so that every request of the sign-in and the first sync
        // reaches this server.
        ApiUrls.setLocalServer(server.url());
        account = SyncAccountTest.synced(SyncAccountTest.signIn(server, AccountType.OUTLOOK));
        // Granted so the composer may read picked files from device storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws IOException {
        // The store outlives the test: drop the mail (of each account signed in) and the actions this test left.
        Realm realm = Realm.getDefaultInstance();
        // Both deletions share one transaction, so the next test never sees actions without their
        // messages.
        realm.beginTransaction();
        realm.where(ComposeAction.class).findAll().deleteAllFromRealm();
        realm.where(MessageEntity.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        // Cleared before the server closes, so nothing later is sent to a closed port.
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void aNewMailWithACcAFileAndAnEditedSignatureReachesSentItems() throws IOException {
        // An empty intent opens a blank new mail for the account.
        ComposingActivity composer = open(new Intent());
        recipients(composer).addRecipients(Arrays.asList(new RecipientItem("Bruno", "bruno.keller@mail.example")));
        // The Cc/Bcc button reveals the Cc field. The field is then tapped as a user would before
        // recipients are added.
        Tap.onScrolled(composer.findViewById(R.id.btnCcBcc));
        EmailCompleteView cc = (EmailCompleteView) composer.findViewById(R.id.ccComplete);
        Tap.onScrolled(cc);
        cc.addRecipients(Arrays.asList(new RecipientItem("Chloe", "chloe.durand@mail.example")));
        ((EditText) composer.findViewById(R.id.editSubject)).setText("Plans");
        ((EditText) composer.findViewById(R.id.edtContent)).setText("See the plan attached.");
        Tap.onScrolled(composer.findViewById(R.id.btnEditSignature));
        // Edit signature starts SignatureActivity for a result. It is built from the same intent,
        // saved through its menu, and its result code and intent are handed back to the composer.
        ShadowActivity.IntentForResult asked = shadowOf(composer).getNextStartedActivityForResult();
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, asked.intent).setup().get();
        ((EditText) signature.findViewById(R.id.text)).setText("Bruno's planner");
        signature.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
        shadowOf(composer).receiveResult(asked.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        // Writes plan.txt to the device and picks it through Attach > Files.
        attach(composer, "plan.txt", "ground floor first");

        send(composer);

        // Subject, recipients, signature and attachment are read back from the Outlook-shaped JSON
        // the server keeps in sent items.
        JsonObject sent = sentMessage("Plans");
        assertEquals(Arrays.asList("bruno.keller@mail.example"), addresses(sent, "ToRecipients"));
        assertEquals(Arrays.asList("chloe.durand@mail.example"), addresses(sent, "CcRecipients"));
        assertTrue(sent.getAsJsonObject("Body").get("Content").getAsString().contains("Bruno's planner"));
        assertEquals(Arrays.asList("plan.txt"), attachmentNames(sent));
    }

    @Test
    public void aFilePickedFromDownloadsIsSentAttached() {
        ComposingActivity composer = open(new Intent());
        recipients(composer).addRecipients(Arrays.asList(new RecipientItem("Bruno", "bruno.keller@mail.example")));
        ((EditText) composer.findViewById(R.id.editSubject)).setText("Invoice");
        // The Downloads documents provider of newer Android, whose document ids are not numbers.
        String authority = "com.android.providers.downloads.documents";
        // Registers the Downloads provider under the Downloads documents authority, which lets the
        // picked URI resolve to it.
        Robolectric.setupContentProvider(Downloads.class, authority);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = composer.getPackageName();
        provider.name = Downloads.class.getName();
        // The package manager must know the provider and that it handles the documents provider
        // interface for DocumentsContract to treat the URI as a document.
        shadowOf(composer.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(composer.getPackageManager()).addIntentFilterForProvider(new ComponentName(composer, Downloads.class),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The document id "msf:42" is not a number, which is the case this test covers.
        Uri picked = DocumentsContract.buildDocumentUri(authority, "msf:42");
        // The file's bytes come from this supplier. Its 13 bytes match the size the provider
        // reports.
        shadowOf(composer.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream("Total: 40 EUR".getBytes(StandardCharsets.UTF_8)));

        // Attach > Files starts a picker for a result, and the picked URI is handed back as
        // RESULT_OK.
        composer.onMenuItemClick(new RoboMenuItem(R.id.actionSelectFiles));
        Intent picker = shadowOf(composer).getNextStartedActivityForResult().intent;
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // Lets the main looper finish reading the picked document before sending.
        idle();
        send(composer);

        // The name invoice.txt comes from the provider's display name, since the URI holds only
        // the document id.
        assertEquals(Arrays.asList("invoice.txt"), attachmentNames(sentMessage("Invoice")));
    }

    @Test
    public void aReplyQuotesTheOriginalAndGoesToItsSender() {
        // Replies to the welcome message that the sign-in sync brought in from the server.
        ComposingActivity composer = open(messageIntent("AAMkMsg-welcome", ComposingActivity.ComposeType.REPLY));
        assertTrue(composer.findViewById(R.id.wbQuotedText).isShown());
        assertTrue(shadowOf((WebView) composer.findViewById(R.id.wbQuotedText)).getLastLoadDataWithBaseURL().data
                .contains("The train leaves at 9:12 on Monday."));
        // JavaScript is off in the WebView that shows the quoted original.
        assertFalse("the quoted mail's scripts do not run", ((WebView) composer.findViewById(R.id.wbQuotedText)).getSettings().getJavaScriptEnabled());
        // The reply is addressed to the original's sender without any edit.
        assertEquals(Arrays.asList("bruno.keller@mail.example"), addresses(recipients(composer).getObjects()));

        send(composer);

        // The reply's subject is the original one with "Re: " in front.
        JsonObject sent = sentMessage("Re: Trip to Lyon next week");
        assertEquals(Arrays.asList("bruno.keller@mail.example"), addresses(sent, "ToRecipients"));
    }

    @Test
    public void aForwardKeepsTheAttachments() {
        ComposingActivity composer = open(messageIntent("AAMkMsg-welcome", ComposingActivity.ComposeType.FORWARD));
        recipients(composer).addRecipients(Arrays.asList(new RecipientItem("Chloe", "chloe.durand@mail.example")));
        // Lets queued main-thread work finish, including the original's attachments, before
        // sending.
        idle();

        send(composer);

        // The forward's subject is the original one with "Fw: " in front.
        JsonObject sent = sentMessage("Fw: Trip to Lyon next week");
        assertTrue(attachmentNames(sent).contains("tickets.txt"));
    }

    @Test
    public void noRecipientOrAnInvalidAddressShowsTheErrorAndSendsNothing() {
        ComposingActivity composer = open(new Intent());
        ((EditText) composer.findViewById(R.id.editSubject)).setText("Nobody");

        // Send with no recipient shows a toast and keeps the composer open.
        shadowOf(composer).clickMenuItem(R.id.actionSend);
        idle();
        assertEquals(composer.getString(R.string.warn_need_at_least_1_recipient), ShadowToast.getTextOfLatestToast());

        // "bruno.keller@" has no domain, so Send rejects it with the invalid-recipient toast.
        recipients(composer).addRecipients(Arrays.asList(new RecipientItem("bruno.keller@")));
        idle();
        shadowOf(composer).clickMenuItem(R.id.actionSend);
        idle();
        assertEquals(composer.getString(R.string.error_recipient_invalid), ShadowToast.getTextOfLatestToast());

        assertFalse(composer.isFinishing());
        Realm realm = Realm.getDefaultInstance();
        // Neither attempt stores a message with this subject.
        assertEquals(0, realm.where(MessageEntity.class).equalTo("subject", "Nobody").count());
        realm.close();
    }

    @Test
    public void closingAMailWithContentSavesItAsADraftThatReopensWithItsLastText() {
        ComposingActivity composer = open(new Intent());
        recipients(composer).addRecipients(Arrays.asList(new RecipientItem("Bruno", "bruno.keller@mail.example")));
        ((EditText) composer.findViewById(R.id.editSubject)).setText("Half written");

        saveDraft(composer);

        assertTrue(composer.isFinishing());
        // The result tells the caller that the composer closed by saving a draft.
        assertTrue(shadowOf(composer).getResultIntent().getBooleanExtra("result_is_draft", false));
        Realm realm = Realm.getDefaultInstance();
        MessageEntity draft = realm.where(MessageEntity.class).equalTo("subject", "Half written").findFirst();
        assertTrue(draft.isDraft());
        // The local draft is filed under the account's Drafts folder id.
        assertEquals(account.getFolderByName("Drafts").id, draft.getFolderId());
        realm.close();

        // The action sync saves it in the server's Drafts; nothing is sent.
        int sent = server.outlookMessages("sentitems").size();
        syncActions();
        boolean inDrafts = false;
        for (JsonObject message : server.outlookMessages("drafts")) {
            inDrafts |= "Half written".equals(message.get("Subject").getAsString());
        }
        assertTrue(inDrafts);
        assertEquals(sent, server.outlookMessages("sentitems").size());

        // Reopened from Home's Drafts by a tap, written and saved again, then reopened: the text is there.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        composer = MailDetailTest.draftOpened(home, "Drafts", "Half written");
        ((EditText) composer.findViewById(R.id.edtContent)).setText("Second thoughts.");
        saveDraft(composer);
        syncActions();
        composer = MailDetailTest.draftOpened(home, "Drafts", "Half written");
        assertEquals("Second thoughts.", ((EditText) composer.findViewById(R.id.edtContent)).getText().toString().trim());
        // Sent, the mail holds the text once, and no page of its own.
        send(composer);
        String body = sentMessage("Half written").getAsJsonObject("Body").get("Content").getAsString();
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // counts the text's occurrences. For example, "a Second thoughts. b" splits into 2 parts,
        // giving 1.
        assertEquals(body, 1, body.split("Second thoughts\\.", -1).length - 1);
        // The body must not carry a page's own style or meta tags.
        assertFalse(body, body.contains("<style") || body.contains("<meta"));
    }

    /** A synced draft of an account whose folder list has no Trash: Discard closes the composer and leaves the draft stored. */
    @Test
    public void discardingASyncedDraftWithoutATrashFolderClosesTheComposer() {
        ComposingActivity composer = open(new Intent());
        ((EditText) composer.findViewById(R.id.editSubject)).setText("No bin");
        saveDraft(composer);
        syncActions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The Trash folder is removed from the saved account only after the draft is synced, so
        // the draft opens as a synced one.
        account.getListFolders().remove(account.getTrashFolder());
        AccountUtil.save(account);

        composer = MailDetailTest.draftOpened(home, "Drafts", "No bin");
        // Discard with no Trash closes the composer without deleting: one stored draft is still
        // there.
        shadowOf(composer).clickMenuItem(R.id.actionDiscard);

        assertTrue(composer.isFinishing());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(MessageEntity.class).equalTo("subject", "No bin").count());
        realm.close();
    }

    /** On Gmail, a new mail saved as a draft, reopened from Home's Draft folder and saved again, is one draft there and on the server; sent, it leaves both. */
    @Test
    public void aGmailDraftSavedAgainStaysOneDraftAndSentLeavesDrafts() {
        // Signs a Gmail account in against the same server and makes it current. The helpers then
        // work for it through the account field.
        account = SyncAccountTest.synced(SyncAccountTest.signIn(server, AccountType.GMAIL));
        AccountUtil.setCurrentAccount(account.getId());
        ComposingActivity composer = open(new Intent());
        ((EditText) composer.findViewById(R.id.editSubject)).setText("Gdraft A");
        ((EditText) composer.findViewById(R.id.edtContent)).setText("First words");
        saveDraft(composer);
        synced();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        composer = MailDetailTest.draftOpened(home, "Draft", "Gdraft A");
        ((EditText) composer.findViewById(R.id.edtContent)).setText("Second words");
        saveDraft(composer);
        synced();

        // The second save updates the server's one draft instead of adding another.
        List<JsonObject> drafts = gmailMessages("DRAFT", "Gdraft A");
        assertEquals(1, drafts.size());
        assertTrue(drafts.get(0).get("snippet").getAsString().startsWith("Second words"));
        // Home's Draft list also shows the subject once.
        assertEquals(1, java.util.Collections.frequency(HomeTestData.subjects(home), "Gdraft A"));

        composer = MailDetailTest.draftOpened(home, "Draft", "Gdraft A");
        recipients(composer).addRecipients(Arrays.asList(new RecipientItem("Bruno", "bruno.keller@mail.example")));
        idle();
        send(composer);
        synced();
        // Once sent and synced, the mail is in SENT, no longer in DRAFT, and gone from Home's
        // list.
        assertEquals(1, gmailMessages("SENT", "Gdraft A").size());
        assertEquals(0, gmailMessages("DRAFT", "Gdraft A").size());
        assertFalse(HomeTestData.subjects(home).contains("Gdraft A"));
    }

    // ----- helpers -----

    /** Back, and Save in the dialog that asks. */
    private static void saveDraft(ComposingActivity composer) {
        // Back on a composer with content asks whether to save, and the positive button is Save.
        composer.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closed(composer);
    }

    /** The composer closed, once its script that reads the quoted page is answered. */
    private static void closed(ComposingActivity composer) {
        // The composer asks the quoted page for its HTML before it closes. The first wait answers
        // that script each round until one is there or the composer has finished.
        WebView quoted = (WebView) composer.findViewById(R.id.wbQuotedText);
        waitFor(() -> composer.isFinishing() || answerScript(quoted));
        // Then waits for the close the answer lets happen.
        waitFor(composer::isFinishing);
        // On failure the message carries the latest toast, which usually says why the composer
        // stayed open.
        assertTrue("not closed: " + ShadowToast.getTextOfLatestToast(), composer.isFinishing());
    }

    /** The app's action sync, then the account's new mail, as a push syncs it. */
    private void synced() {
        syncActions();
        // Queues the sync of the account's folder messages.
        SyncDataService.queueFolderMessagesSync(RuntimeEnvironment.getApplication(), account.getId(), null, false);
        // The condition given to runServices here is always true.
        runServices(() -> true);
    }

    /** The server's Gmail messages with the label and the subject. */
    private List<JsonObject> gmailMessages(String label, String subject) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : server.gmailMessages(label)) {
            // Matches on the JSON text, so only a header whose value is exactly the subject
            // counts. A subject with characters that JSON escapes would not match.
            if (message.toString().contains("\"value\":\"" + subject + "\"")) {
                found.add(message);
            }
        }
        return found;
    }

    private ComposingActivity open(Intent extras) {
        // The given extras are copied first, so the account id added after them always wins.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposingActivity.class)
                .putExtras(extras).putExtra("extra_account_id", account.getId());
        ComposingActivity composer = Robolectric.buildActivity(ComposingActivity.class, intent).setup().get();
        // Runs the main looper so work the composer queued on start is done before the test
        // touches its views.
        idle();
        return composer;
    }

    /** As the conversation starts it (ComposingActivity.startWithMessage). */
    private static Intent messageIntent(String messageId, ComposingActivity.ComposeType type) {
        // Sets the same two extras that the conversation sets when it opens the composer.
        return new Intent().putExtra("extra_type", type).putExtra("extra_message_id", messageId);
    }

    private static EmailCompleteView recipients(Activity composer) {
        return (EmailCompleteView) composer.findViewById(R.id.toComplete);
    }

    /** Attach > Files, and the picker answers with a file of the device. */
    private static void attach(ComposingActivity composer, String name, String text) throws IOException {
        File file = new File(composer.getExternalFilesDir(null), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        composer.onMenuItemClick(new RoboMenuItem(R.id.actionSelectFiles));
        Intent picker = shadowOf(composer).getNextStartedActivityForResult().intent;
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Send, then the app's action sync of the account. */
    private void send(ComposingActivity composer) {
        shadowOf(composer).clickMenuItem(R.id.actionSend);
        closed(composer);
        // Send must end with RESULT_OK before the queued actions are synced to the server.
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        syncActions();
    }

    /** The app's action sync of the account (what its sync job runs), until no action is left. */
    private void syncActions() {
        // Queues the account's pending actions, and the services then run until no ComposeAction
        // row is left.
        SyncDataService.queueAccountActions(RuntimeEnvironment.getApplication(), account);
        runServices(() -> {
            // A Realm instance is opened and closed at each check, so the count sees what the
            // services have committed.
            Realm realm = Realm.getDefaultInstance();
            boolean done = realm.where(ComposeAction.class).count() == 0;
            realm.close();
            return done;
        });
    }

    /**
     * The host's part: a browser answers the composer's script that reads the quoted page with
     * the HTML of the page's body.
     */
    public static boolean answerScript(WebView page) {
        // Returns false when the page has not yet evaluated a script, which lets waitFor keep
        // polling.
        ValueCallback<String> script = shadowOf(page).getLastEvaluatedJavascriptCallback();
        if (script != null) {
            // The script reads document.body.innerHTML: what stands between the page's body tags.
            String html = shadowOf(page).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page).getLastLoadDataWithBaseURL().data;
            // (?is) ignores case and lets . cross lines. The greedy group takes everything from
            // the first body tag to the last closing one, and HTML with no body tag is used whole.
            java.util.regex.Matcher body = java.util.regex.Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(html);
            // Gson turns the HTML into a quoted JSON string, which is how evaluateJavascript
            // delivers a string result.
            script.onReceiveValue(new Gson().toJson(body.find() ? body.group(1) : html));
        }
        return script != null;
    }

    private JsonObject sentMessage(String subject) {
        // Looks in the server's sent items for the first message whose subject is equal to the one
        // given.
        for (JsonObject message : server.outlookMessages("sentitems")) {
            if (subject.equals(message.get("Subject").getAsString())) {
                return message;
            }
        }
        // When nothing matches, the failure lists every sent subject, to show what was sent
        // instead.
        List<String> subjects = new ArrayList<>();
        for (JsonObject message : server.outlookMessages("sentitems")) {
            subjects.add(message.get("Subject").getAsString());
        }
        throw new AssertionError("no sent message " + subject + " in " + subjects);
    }

    private static List<String> addresses(JsonObject message, String field) {
        List<String> list = new ArrayList<>();
        // Outlook JSON keeps each recipient's address under EmailAddress.Address.
        for (JsonElement r : message.getAsJsonArray(field)) {
            list.add(r.getAsJsonObject().getAsJsonObject("EmailAddress").get("Address").getAsString());
        }
        return list;
    }

    private static List<String> addresses(List<RecipientItem> recipients) {
        List<String> list = new ArrayList<>();
        for (RecipientItem r : recipients) {
            list.add(r.address);
        }
        return list;
    }

    private static List<String> attachmentNames(JsonObject message) {
        List<String> list = new ArrayList<>();
        // Each entry of the message's Attachments array adds its Name.
        for (JsonElement a : message.getAsJsonArray("Attachments")) {
            list.add(a.getAsJsonObject().get("Name").getAsString());
        }
        return list;
    }

    /** A downloaded text file, as the Downloads documents provider describes it. */
    public static class Downloads extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers every query with one row: the name invoice.txt and a size of 13, the byte
            // length of "Total: 40 EUR".
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"invoice.txt", 13});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing; only query and getType are used by the
            // picker path.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void idle() {
        // Runs every task posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls for at most ten seconds. On timeout or interrupt it returns quietly, so the caller
        // has to assert the condition itself, as closed does.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // The short sleep gives the app's background threads time to post their next
                // main-thread work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
