/*
 * Checks, against a Realm database made fresh for the run, that HomeQueryHelper's folder and
 * visibility filters keep only the visible inbox mail of a Gmail account. Six messages are stored
 * with comma-separated label lists. They are queried through both helpers and sorted newest first,
 * and the ids that come back are compared with the expected order.
 */
package nl.branorio.checkforhotmail.module.home;

import static org.junit.Assert.assertEquals;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The folder query of the watch's mail list (WearService): a Gmail inbox, built by GmailField's
 * label rules, over messages whose folderId holds their comma-separated labels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeQueryHelperTest {

    @Test
    public void aGmailInboxLeavesOutTrashSpamAndHiddenMessagesNewestFirst() {
        Realm.init(RuntimeEnvironment.getApplication());
        // A random name gives each run its own Realm file, so messages stored by earlier runs
        // cannot end up in the results.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name(UUID.randomUUID().toString()).build());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Realm writes need an open transaction: it is begun just above and committed after the
        // copy.
        realm.copyToRealmOrUpdate(Arrays.asList(
                message("m1", "INBOX,UNREAD", 100),
                message("m2", "INBOX,TRASH", 200),
                message("m3", "CATEGORY_SOCIAL,INBOX", 300),
                message("m4", "SENT", 400),
                message("m5", "SPAM,INBOX", 500),
                message("m6", "INBOX,you_can_not_see_it_any_more", 600)));
        realm.commitTransaction();
        AccountItem account = new AccountItem("g1", "me@gmail.example", "Me");
        // The account type is set to GMAIL so that the filters run for a Gmail account.
        account.accountType = AccountType.GMAIL;

        // The contains test on folderId matches a substring of the label list, so m4 (SENT) is
        // already dropped here; the two helpers must then remove m2, m5 and m6.
        RealmResults<MessageEntity> messages = HomeQueryHelper.filterVisible(HomeQueryHelper.filterFolder(
                realm.where(MessageEntity.class).equalTo("accountId", "g1").contains("folderId", "INBOX"),
                account, "INBOX", OutlookFolder.Inbox.ordinal()))
                .sort("receivedTime", Sort.DESCENDING).findAll();

        List<String> ids = new ArrayList<>();
        for (MessageEntity message : messages) {
            ids.add(message.getId());
        }
        // Only m3 (300) and m1 (100) remain, in descending receivedTime; the social category label
        // does not exclude m3.
        assertEquals(Arrays.asList("m3", "m1"), ids);
        realm.close();
    }

    /**
     * Every message is stored under account g1, so the accountId condition in the query matches
     * all six.
     */
    private static MessageEntity message(String id, String labels, int receivedTime) {
        MessageEntity message = new MessageEntity();
        message.setId(id);
        message.setAccountId("g1");
        message.setFolderId(labels);
        message.setReceivedTime(receivedTime);
        return message;
    }
}
