/*
 * Checks MessageSyncHelper's two sync paths without a server. The first is merging an Outlook page
 * into stored messages. The second is deciding when a Gmail folder can be asked for its history,
 * and from which history id. Each test gets an empty Realm, and builds server pages by parsing
 * JSON with Gson into the app's value objects. The last test replaces MailDataSource with a
 * reflection proxy. The proxy records each query and answers only syncFolder and batchRequest, so
 * the query sent on a repeated sync can be compared.
 */
package nl.branorio.checkforhotmail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.vo.FolderMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GHistoryVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMailVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.sync.HistoryIdCache;
import nl.branorio.checkforhotmail.sync.SyncStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Observable;

/**
 * How a page of messages from the server meets the stored ones, and when a Gmail folder can be
 * synced incrementally.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageSyncHelperTest {

    /**
     * Used as the stored messages' accountId and as the prefix of the Gmail folder ids.
     */
    private static final String ACCOUNT = "acc-1";

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        PreferenceUtils.init(context);
        Realm.init(context);
        // A Realm file named by a random UUID gives each test an empty database, so no rows carry
        // over.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name(UUID.randomUUID().toString()).build());
    }

    @Test
    public void anOutlookPageStoresNewMessagesAppliesChangesAndSparesQueuedMoves() {
        store(entity("m-gone", "inbox", false), entity("m-read", "inbox", false), entity("m-moved", "archive", false));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A queued move of m-moved from inbox to archive, not yet sent, which the page below must
        // not undo.
        realm.copyToRealm(Collections.singletonList(new PendingMoveOperation(ACCOUNT, "m-moved", "tx", "inbox", "archive")));
        realm.commitTransaction();
        realm.close();

        // The page holds four entries. m-new is new. m-moved is still in the inbox on the server.
        // The m-gone entry is a removal with reason deleted, whose id wraps the message id. The
        // m-read entry carries only IsRead.
        FolderMessageVO page = new Gson().fromJson("{\"value\":["
                + "{\"Id\":\"m-new\",\"ParentFolderId\":\"inbox\",\"Subject\":\"Hello\",\"CreatedDateTime\":\"2026-12-01T10:00:00Z\","
                + "\"ReceivedDateTime\":\"2026-12-01T10:00:00Z\",\"ConversationId\":\"c1\",\"IsRead\":\"false\"},"
                + "{\"Id\":\"m-moved\",\"ParentFolderId\":\"inbox\",\"Subject\":\"Moved\",\"CreatedDateTime\":\"2026-12-01T09:00:00Z\","
                + "\"ReceivedDateTime\":\"2026-12-01T09:00:00Z\",\"ConversationId\":\"c2\",\"IsRead\":\"false\"},"
                + "{\"id\":\"Messages('m-gone')\",\"reason\":\"deleted\"},"
                + "{\"Id\":\"m-read\",\"IsRead\":\"true\"}]}", FolderMessageVO.class);
        MessageSyncHelper.storeMessages(account(AccountType.OUTLOOK), Collections.singletonList(page));

        realm = Realm.getDefaultInstance();
        assertEquals("Hello", find(realm, "m-new").getSubject());
        assertNull(find(realm, "m-gone"));
        assertTrue(find(realm, "m-read").isRead());
        // The server still says inbox, but the queued move keeps the local folder at archive.
        assertEquals("archive", find(realm, "m-moved").getFolderId());
        realm.close();
    }

    @Test
    public void aGmailFolderWaitsForAHistoryIdAndThenAsksForTheHistoryAfterIt() {
        AccountItem account = account(AccountType.GMAIL);
        FolderItem inbox = new FolderItem();
        inbox.id = ACCOUNT + "_INBOX";

        // Nothing is stored yet, so there is no history id to start from and the folder cannot be
        // synced incrementally; the call emits false.
        assertFalse(MessageSyncHelper.syncFolderPage(null, inbox, account, ACCOUNT).toBlocking().first());

        GMailVO page = new Gson().fromJson("{\"messages\":[{\"id\":\"g1\",\"threadId\":\"t1\",\"historyId\":\"900\","
                + "\"labelIds\":[\"INBOX\"]},{\"id\":\"g2\",\"threadId\":\"t2\",\"historyId\":\"950\",\"labelIds\":[\"INBOX\"]}]}", GMailVO.class);
        MessageSyncHelper.storeMessages(account, Collections.singletonList(page));
        // Set after storing messages whose highest history id is 950; the check below shows the
        // lower 100 does not replace it.
        HistoryIdCache.setHistoryId(ACCOUNT, 100);

        assertEquals(Long.valueOf(950), HistoryIdCache.getHistoryId(ACCOUNT));
        // The query starts from 950 and names the label, which is the folder id with the account
        // prefix removed.
        assertEquals("?startHistoryId=950&labelId=INBOX", SyncStateManager.getFolderMessagesState(account, inbox.id, "INBOX"));
    }

    @Test
    public void aGmailHistoryWhoseMessagesCouldNotBeReadIsAskedForAgain() {
        AccountItem account = account(AccountType.GMAIL);
        FolderItem inbox = new FolderItem();
        inbox.id = ACCOUNT + "_INBOX";
        HistoryIdCache.setHistoryId(ACCOUNT, 100);
        // A history answer moving to 200 that lists g3 as added.
        GHistoryVO page = new Gson().fromJson("{\"historyId\":\"200\",\"history\":[{\"id\":\"150\","
                + "\"messagesAdded\":[{\"message\":{\"id\":\"g3\",\"threadId\":\"t3\"}}]}]}", GHistoryVO.class);
        // The server lists a new message, but reading it fails, as when the network drops.
        List<String> asked = new ArrayList<>();
        // Every call is answered by this handler. syncFolder records its third argument, the
        // query, and returns the history page. batchRequest fails as if offline. Any other method
        // returns null.
        MailDataSource repository = (MailDataSource) Proxy.newProxyInstance(MailDataSource.class.getClassLoader(),
                new Class[]{MailDataSource.class}, (proxy, method, args) -> {
                    if (method.getName().equals("syncFolder")) {
                        asked.add((String) args[2]);
                        return Observable.just(page);
                    }
                    return method.getName().equals("batchRequest") ? Observable.error(new IOException("offline")) : null;
                });

        // Two syncs in a row. Since the first could not read g3, the second must start from the
        // same point.
        MessageSyncHelper.syncFolders(Collections.singletonList(inbox), ACCOUNT, account, repository).toBlocking().first();
        MessageSyncHelper.syncFolders(Collections.singletonList(inbox), ACCOUNT, account, repository).toBlocking().first();

        // Both queries start at 100, so the failed read left the history id unchanged rather than
        // moving it on to 200.
        assertEquals(Arrays.asList("?startHistoryId=100&labelId=INBOX", "?startHistoryId=100&labelId=INBOX"), asked);
    }

    private static AccountItem account(AccountType type) {
        AccountItem account = new AccountItem(ACCOUNT, "me@mail.example", "Me");
        account.accountType = type;
        return account;
    }

    private static MessageEntity entity(String id, String folderId, boolean read) {
        MessageEntity entity = new MessageEntity();
        entity.setId(id);
        entity.setAccountId(ACCOUNT);
        entity.setFolderId(folderId);
        entity.setRead(read);
        return entity;
    }

    /**
     * copyToRealmOrUpdate replaces a stored row with the same id instead of failing on the
     * duplicate.
     */
    private static void store(MessageEntity... entities) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(Arrays.asList(entities));
        realm.commitTransaction();
        realm.close();
    }

    private static MessageEntity find(Realm realm, String id) {
        return realm.where(MessageEntity.class).equalTo("id", id).findFirst();
    }
}
