/*
 * Runs the offline action queue and the token refresh end to end against a LocalMailServer started
 * for each test. Each test signs in through SyncAccountTest.signIn. Gmail tests also store the
 * server's mail by listing it, batch-reading it and passing the result to
 * MessageSyncHelper.storeMessages. The test then queues work, either through the repository or
 * straight into Realm, and runs ActionSyncHelper. It checks two things: the account's local queue
 * counts, and what the server recorded.
 */
package nl.branorio.checkforhotmail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.IOException;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMailVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.MailHelper;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import stubs.server.LocalMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The offline queue sent to the stand-in server, and the token refresh on a 401, from the app's
 * start: the account signed in and its mail stored as the sync stores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class ActionSyncHelperTest {

    /**
     * Started fresh before each test and closed after it; every check on requests received or on
     * messages held server-side reads from it.
     */
    private LocalMailServer server;

    private MailRepository repository;

    @Before
    public void startServer() throws IOException {
        server = LocalMailServer.start();
        // ApiUrls is pointed at the server before the repository is fetched, so each repository
        // call in the test reaches this server's url.
        ApiUrls.setLocalServer(server.url());
        repository = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws IOException {
        // Reset before the server closes, so the next test does not inherit a url that no longer
        // answers.
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void aGmailMoveQueuedOfflineIsSentAsALabelChangeAndLeavesTheQueue() {
        AccountItem account = signInToGmailWithItsMail();
        String inbox = account.getInboxFolder().id;

        // The arguments are the target folder, then the source folder, then a transaction id. The
        // Gmail label target is built as the account id, an underscore and the label.
        repository.moveToFolder(new ConversationItem("18c0a1b2c3d4e5f2"), account.getId() + "_Label_1", inbox, "move-1")
                .toBlocking().first();
        // At this point the move exists only as one queued PendingMoveOperation; the server has
        // not been told yet.
        assertEquals(1, count(PendingMoveOperation.class, account.getId()));
        ActionSyncHelper.syncAccountActions(RuntimeEnvironment.getApplication(), account.getId());

        // After the sync the queue is empty. The server's labels show the move as Label_1 added
        // and INBOX removed.
        assertEquals(0, count(PendingMoveOperation.class, account.getId()));
        String labels = server.gmailMessage("18c0a1b2c3d4e5f2").get("labelIds").toString();
        assertTrue(labels, labels.contains("Label_1"));
        assertFalse(labels, labels.contains("INBOX"));
    }

    /** Sent from the composer, a draft that is on the server leaves Gmail's Drafts and is in Sent once. */
    @Test
    public void aStoredGmailDraftSentIsInSentOnceAndLeavesDrafts() {
        AccountItem account = signInToGmailWithItsMail();
        Realm realm = Realm.getDefaultInstance();
        // The message is cleared as a draft and the COMPOSE action is stored in the same
        // transaction, so the sync sees both at once.
        realm.beginTransaction();
        realm.where(MessageEntity.class).equalTo("id", "18c0a1b2c3d4e5f5").findFirst().setDraft(false);
        ComposeAction action = new ComposeAction(account.getId(), "18c0a1b2c3d4e5f5");
        action.setMode(ComposeAction.ComposeMode.COMPOSE);
        realm.copyToRealmOrUpdate(action);
        realm.commitTransaction();
        realm.close();

        ActionSyncHelper.syncAccountActions(RuntimeEnvironment.getApplication(), account.getId());

        assertEquals(0, count(ComposeAction.class, account.getId()));
        // Counting matching Sent messages, rather than testing contains, makes a second sent copy
        // fail the test.
        assertEquals(1, server.gmailMessages("SENT").stream().filter(m -> m.toString().contains("Dinner plans")).count());
        assertFalse(server.gmailMessages("DRAFT").toString().contains("Dinner plans"));
    }

    @Test
    public void readAndFlagChangesAreSentAndAMoveTheServerDoesNotKnowLeavesTheQueue() {
        AccountItem account = SyncAccountTest.signIn(server, AccountType.OUTLOOK);
        // Fetches one page from the server and stores it the way the sync does, so the
        // conversation used below exists locally.
        AllMessageDAO page = repository.getMessages(account.getToken(), OutlookField.Api.FILTER_NONE_TOP_200).toBlocking().first();
        MessageSyncHelper.storeMessages(account, Collections.singletonList(page));
        String inbox = account.getInboxFolder().id;
        // The read change and the flag change share transaction id tx-1, as does the move queued
        // next, so syncTransaction below handles all three.
        repository.markReadConversation(new ConversationItem("AAQkConv-trip"), true, inbox, "tx-1").toBlocking().first();
        // The flag argument is the conversation's current state, which the call turns over.
        repository.flagConversation(new ConversationItem("AAQkConv-trip"), false, inbox, "tx-1").toBlocking().first();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // This move names a message id the server has never held; the check on the move queue
        // expects it to leave the queue anyway.
        realm.copyToRealm(Collections.singletonList(
                new PendingMoveOperation(account.getId(), "AAMkMsg-unknown", "tx-1", inbox, account.getArchiveFolder().id)));
        realm.commitTransaction();
        realm.close();

        ActionSyncHelper.syncTransaction(RuntimeEnvironment.getApplication(), "tx-1", false);

        // Both queues for the account must be empty, including the entry whose move the server
        // could not carry out.
        assertEquals(0, count(ComposeAction.class, account.getId()));
        assertEquals(0, count(PendingMoveOperation.class, account.getId()));
        assertTrue(server.outlookMessage("AAMkMsg-trip-reply").get("IsRead").getAsBoolean());
        assertTrue(server.outlookFlagged("AAMkMsg-welcome"));
    }

    @Test
    public void a401MakesMailHelperRefreshTheTokenOnceAndRetry() {
        AccountItem account = SyncAccountTest.signIn(server, AccountType.OUTLOOK);
        String expired = account.getToken().getAccessToken();
        // Moves the server's clock on by 3600 + 60, so the token issued at sign-in is no longer
        // accepted and the first folder request gets a 401.
        server.advanceClock(3600 + 60);

        // requestWithToken is given a function from token to request; the same function is called
        // again with the refreshed token for the retry.
        MailHelper.requestWithToken(token -> repository.getMailFolder(token), account, repository).toBlocking().first();

        List<stubs.server.Call> tokenCalls = server.requests("POST", "/oauth2/v2.0/token");
        // Exactly one token request, and it uses the refresh_token grant, so the refresh is
        // neither skipped nor repeated.
        assertEquals(1, tokenCalls.size());
        assertTrue(tokenCalls.get(0).bodyText().contains("grant_type=refresh_token"));
        // The refreshed token is read back from the stored account, which shows the refresh was
        // saved and not only used for the retry.
        String refreshed = AccountUtil.getAccount(account.getId()).getToken().getAccessToken();
        assertFalse(expired.equals(refreshed));
        List<stubs.server.Call> folderCalls = server.requests("GET", "/api/beta/me/mailfolders");
        // Two folder requests: the rejected one and the retry, and the retry carries the refreshed
        // bearer token.
        assertEquals(2, folderCalls.size());
        assertEquals("Bearer " + refreshed, folderCalls.get(1).header("Authorization"));
    }

    /** A Gmail account signed in, with the server's mail stored as its sync stores it. */
    private AccountItem signInToGmailWithItsMail() {
        AccountItem account = SyncAccountTest.signIn(server, AccountType.GMAIL);
        // Lists message ids with spam and trash included, up to 100 of them.
        GMailVO list = (GMailVO) repository.getMessages(account.getToken(), "?includeSpamTrash=true&maxResults=100").toBlocking().first();
        // Reads every listed message in one batch request; the string answer is the raw batch
        // response that GmailBatchHelper parses next.
        String batch = repository.batchRequest(account.getToken(), GmailBatchHelper.buildBatchRequest(list.getValues(), true)).toBlocking().first();
        MessageSyncHelper.storeMessages(account, GmailBatchHelper.toMessageDAOs(account, batch));
        return account;
    }

    /**
     * Counts rows of the given model whose accountId matches. Realm's query throws if the model
     * has no accountId field. Opening and closing its own Realm makes the count see only committed
     * data.
     */
    private static long count(Class<? extends io.realm.RealmObject> type, String accountId) {
        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(type).equalTo("accountId", accountId).count();
        realm.close();
        return count;
    }
}
