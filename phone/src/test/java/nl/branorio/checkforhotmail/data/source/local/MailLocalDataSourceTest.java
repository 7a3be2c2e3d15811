/*
 * Runs MailLocalDataSource against a fresh Realm for each test and seeds it either through the
 * data source's own store methods or by writing entities into Realm directly. The reads
 * (conversations, contact mails, contact search, calendar events) and the folder move are then
 * checked against hand-picked ids and numbers. Each call returns an Observable that
 * toBlocking().first() resolves at once. setUp saves an Outlook account and makes it current
 * before the data source is built, and the helpers at the end build entities and value objects
 * with empty Realm lists.
 */
package nl.branorio.checkforhotmail.data.source.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.vo.ContactVO;
import nl.branorio.checkforhotmail.data.model.vo.EmailAddressVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderContactVO;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.event.TimeEntity;
import nl.branorio.checkforhotmail.db.message.MessageBodyEntity;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.util.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * MailLocalDataSource's own reads and writes over the in-memory Realm stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailLocalDataSourceTest {

    /**
     * The data source works within the current account. A second account id lets tests check that
     * its rows are left out.
     */
    private static final String ACCOUNT = "acc-1";
    private static final String OTHER_ACCOUNT = "acc-2";

    /**
     * A new instance is built in each setUp, after the account it works for has been made current.
     */
    private MailLocalDataSource dataSource;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        PreferenceUtils.init(context);
        // Realm must be initialised with a context before a default configuration can be set or an
        // instance opened.
        Realm.init(context);
        // A store of its own for each test.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name(UUID.randomUUID().toString()).build());
        AccountItem account = new AccountItem(ACCOUNT, "me@example.com", "Me");
        account.accountType = AccountType.OUTLOOK;
        // The account is saved and set as current before the data source exists, since
        // getContactMails is expected to match only the current account's mail.
        AccountUtil.save(account);
        AccountUtil.setCurrentAccount(ACCOUNT);
        dataSource = new MailLocalDataSource(context);
    }

    @Test
    public void storesAConversationAndReadsItBack() {
        // m1 and m2 share conversation c1 and m3 is alone in c2, so a read of c1 must return
        // exactly two messages.
        MessageEntity first = message("m1", "c1", ACCOUNT, "inbox", 100, "alice@example.com");
        first.setSubject("Lunch");
        first.setBody(new MessageBodyEntity("text", "at noon"));
        MessageEntity second = message("m2", "c1", ACCOUNT, "inbox", 200, "bob@example.com");
        List<MessageItem> items = Arrays.asList(new MessageItem(first), new MessageItem(second),
                new MessageItem(message("m3", "c2", ACCOUNT, "inbox", 300, "carol@example.com")));
        // All three messages go in one conversation item for the inbox. The conversation ids on
        // each message decide how they are grouped when read back.
        dataSource.storeConversationOnline(new ConversationItem("inbox", items));

        // toBlocking().first() waits for the first value the Observable emits.
        ConversationItem read = dataSource.getConversationOffline("c1").toBlocking().first();

        assertEquals(2, read.messages.size());
        // The order of the two messages is not fixed here, so the one with id m1 is picked by id.
        MessageItem lunch = read.messages.get(0).id.equals("m1") ? read.messages.get(0) : read.messages.get(1);
        assertEquals("Lunch", lunch.subject);
        assertEquals("at noon", lunch.body.content);
        assertEquals("alice@example.com", lunch.sender.address);
        // An unknown conversation id emits null rather than an error or an empty conversation.
        assertNull(dataSource.getConversationOffline("c9").toBlocking().first());
    }

    @Test
    public void movesOnlyTheMessagesOfTheSourceFolder() {
        // Of the four messages, only m1 and m2 are both in c1 and in inbox. m3 is in c1 but in
        // sent, and m4 is in inbox but in c2.
        store(message("m1", "c1", ACCOUNT, "inbox", 100, "alice@example.com"),
                message("m2", "c1", ACCOUNT, "inbox", 200, "alice@example.com"),
                message("m3", "c1", ACCOUNT, "sent", 300, "me@example.com"),
                message("m4", "c2", ACCOUNT, "inbox", 400, "bob@example.com"));
        ConversationItem conversation = dataSource.getConversationOffline("c1").toBlocking().first();
        // The test sets the id on the item it read back before handing it to moveToFolder.
        conversation.id = "c1";

        // This moves c1 from inbox to archive under the transaction id tx-1.
        ConversationItem moved = dataSource.moveToFolder(conversation, "archive", "inbox", "tx-1")
                .toBlocking().first();

        // m1 and m2 move. m3 stays in sent because it is not in the source folder. m4 stays in
        // inbox because it belongs to another conversation.
        assertEquals("archive", folderOf("m1"));
        assertEquals("archive", folderOf("m2"));
        assertEquals("sent", folderOf("m3"));
        assertEquals("inbox", folderOf("m4"));
        // The item returned by the move is no longer selected.
        assertFalse(moved.isSelect);
        Realm realm = Realm.getDefaultInstance();
        PendingMoveOperation operation = realm.where(PendingMoveOperation.class).equalTo("messageId", "m1").findFirst();
        assertNotNull(operation);
        // There is one pending move operation for each moved message: two, one of them for m1.
        assertEquals(2, realm.where(PendingMoveOperation.class).count());
        realm.close();
    }

    @Test
    public void findsTheMailsOfAContactInAnyAddressListOfTheCurrentAccount() {
        MessageEntity copied = message("m1", "c1", ACCOUNT, "inbox", 100, "alice@example.com");
        copied.getCcRecipients().add(new RecipientRecord(ACCOUNT, "Dan", "dan@example.com"));
        // m0 matches neither address. m2 comes from erin in the current account. m3 also comes
        // from erin, but in the other account.
        store(message("m0", "c0", ACCOUNT, "inbox", 50, "zed@example.com"), copied,
                message("m2", "c2", ACCOUNT, "inbox", 300, "erin@example.com"),
                message("m3", "c3", OTHER_ACCOUNT, "inbox", 400, "erin@example.com"));

        // Dan finds m1 through Cc and erin finds m2 as sender. Sorted by received time, m2 at 300
        // comes before m1 at 100.
        List<String> ids = dataSource.getContactMails(new ArrayList<>(Arrays.asList("dan@example.com", "erin@example.com")),
                false).toBlocking().first();

        // Newest first; the other account's mail from the same sender is left out.
        assertEquals(Arrays.asList("m2", "m1"), ids);
    }

    @Test
    public void searchesContactsByNamePhoneOrAnyAddressAndUpdatesThemInPlace() {
        // k1 and k2 belong to the current account and k3 to the other one. k2's second address is
        // in upper case.
        dataSource.storeContactsOnline(contacts(contact("k1", "Alice Smith", "555-1000", "alice@example.com"),
                contact("k2", "Bob", "555-2000", "bob@work.example", "ALI@home.example")), ACCOUNT);
        dataSource.storeContactsOnline(contacts(contact("k3", "Alice Other", "555-3000", "x@example.com")), OTHER_ACCOUNT);

        List<ContactItem> found = dataSource.searchContacts(true, " ali ", Collections.singletonList(ACCOUNT))
                .toBlocking().first();
        assertEquals(2, found.size());

        // The same id again replaces the whole contact: the old phone no longer finds it.
        dataSource.storeContactsOnline(contacts(contact("k1", "Alicia", "555-9999", "alicia@example.com")), ACCOUNT);
        // If k1 were merged rather than replaced, its old phone 555-1000 would still find it.
        assertTrue(dataSource.searchContacts(true, "555-1000", Collections.singletonList(ACCOUNT))
                .toBlocking().first().isEmpty());
        // "9999" is only part of 555-9999, so the phone match is by substring.
        List<ContactItem> updated = dataSource.searchContacts(true, "9999", Collections.singletonList(ACCOUNT))
                .toBlocking().first();
        assertEquals(1, updated.size());
        assertEquals("Alicia", updated.get(0).displayName);
    }

    @Test
    public void readsTheEventsOfTheCalendarsThatOverlapATimeRange() {
        // Events are written straight into Realm, with no store method of the data source in
        // between.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(event("e1", "cal", 500, 1500, null));   // starts before, ends inside
        realm.copyToRealmOrUpdate(event("e2", "cal", 1200, 1800, null));  // inside, but the excepted id
        realm.copyToRealmOrUpdate(event("e7", "cal", 1300, 1400, null));  // inside
        realm.copyToRealmOrUpdate(event("e3", "cal", 1800, 2500, null));  // starts inside, ends after
        realm.copyToRealmOrUpdate(event("e4", "cal", 2000, 3000, null));  // after
        // e5 lies inside the range but is a series master, so it is expected to be left out.
        realm.copyToRealmOrUpdate(event("e5", "cal", 1100, 1200, OutlookField.Event.Type.SERIES_MASTER));
        realm.copyToRealmOrUpdate(event("e6", "other", 1100, 1200, null));
        realm.copyToRealmOrUpdate(event("e8", "cal2", 1900, 2100, null));
        realm.commitTransaction();
        realm.close();

        // The range is 1000 to 2000 over cal and cal2, with e2 excepted. An event is kept when it
        // starts before 2000 and ends after 1000. So e4, which starts at 2000 exactly, is out, as
        // are e5 (series master), e6 (other calendar) and e2 (excepted).
        List<EventItem> events = dataSource.getTimeEvents(Arrays.asList("cal", "cal2"), false, 1000, 2000, "e2")
                .toBlocking().first();

        List<String> ids = new ArrayList<>();
        for (EventItem event : events) {
            ids.add(event.id);
        }
        // The result order is not part of what is checked, so the ids are sorted before the
        // comparison.
        Collections.sort(ids);
        assertEquals(Arrays.asList("e1", "e3", "e7", "e8"), ids);
    }

    /**
     * Builds an unmanaged message with a sender that has no name. Each recipient list is set to an
     * empty RealmList so tests can add to it, as the Cc test does, and so the store has no null
     * lists to copy.
     */
    private static MessageEntity message(String id, String conversationId, String accountId, String folderId,
                                         int receivedTime, String sender) {
        MessageEntity entity = new MessageEntity();
        entity.setId(id);
        entity.setConversationId(conversationId);
        entity.setAccountId(accountId);
        entity.setFolderId(folderId);
        entity.setReceivedTime(receivedTime);
        entity.setSender(new RecipientRecord(accountId, null, sender));
        entity.setToRecipients(new RealmList<RecipientRecord>());
        entity.setCcRecipients(new RealmList<RecipientRecord>());
        entity.setBccRecipients(new RealmList<RecipientRecord>());
        entity.setReplyTo(new RealmList<RecipientRecord>());
        return entity;
    }

    /**
     * All messages are written in one transaction. copyToRealmOrUpdate overwrites a stored message
     * that has the same id.
     */
    private static void store(MessageEntity... messages) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(Arrays.asList(messages));
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The message must exist: findFirst returns null for an unknown id, and getFolderId would then
     * throw.
     */
    private static String folderOf(String messageId) {
        Realm realm = Realm.getDefaultInstance();
        String folderId = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst().getFolderId();
        realm.close();
        return folderId;
    }

    /**
     * Builds a contact with one mobile phone and empty home and business phone lists. Each given
     * address becomes an EmailAddressVO with no name.
     */
    private static ContactVO contact(String id, String name, String phone, String... addresses) {
        ContactVO vo = new ContactVO();
        vo.id = id;
        vo.displayName = name;
        vo.mobilePhone1 = phone;
        vo.homePhones = new ArrayList<>();
        vo.businessPhones = new ArrayList<>();
        vo.emailAddresses = new ArrayList<>();
        for (String address : addresses) {
            vo.emailAddresses.add(new EmailAddressVO(null, address));
        }
        return vo;
    }

    /**
     * Wraps the contacts in the folder shape that storeContactsOnline takes.
     */
    private static FolderContactVO contacts(ContactVO... contacts) {
        FolderContactVO folder = new FolderContactVO();
        folder.values = new ArrayList<>(Arrays.asList(contacts));
        return folder;
    }

    /**
     * Each event belongs to ACCOUNT. Start and end are given in seconds, and the attendee list is
     * empty rather than null.
     */
    private static EventRecord event(String id, String calendarId, int start, int end, String type) {
        EventRecord event = new EventRecord();
        event.setId(id);
        event.setAccountId(ACCOUNT);
        event.setCalendarId(calendarId);
        event.setType(type);
        TimeEntity startTime = new TimeEntity();
        startTime.setTimeInSeconds(start);
        event.setStart(startTime);
        TimeEntity endTime = new TimeEntity();
        endTime.setTimeInSeconds(end);
        event.setEnd(endTime);
        event.setAttendees(new RealmList<>());
        return event;
    }
}
