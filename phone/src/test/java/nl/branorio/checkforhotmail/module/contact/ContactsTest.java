/*
 * Robolectric tests of the contacts list and a contact's detail screen, run against a
 * LocalMailServer. Before each test an Outlook account is built from the server's token, profile,
 * folders and calendars, then saved and made current. The contact, message and event caches are
 * then wiped from Realm, and SyncDataService is run until contacts and events are stored. Each
 * test opens the list from Home's drawer and polls with waitFor, because the screens fill from
 * background threads. names binds every adapter row to read the list, tab selects a pager page and
 * finds its fragment, and DeviceContacts answers contact queries with one fixed row once it is
 * registered under the contacts authority.
 */
package nl.branorio.checkforhotmail.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.adapter.EventAdapter;
import nl.branorio.checkforhotmail.adapter.FileAdapter;
import nl.branorio.checkforhotmail.adapter.FolderMessageAdapter;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.account.AccountRealm;
import nl.branorio.checkforhotmail.db.contact.CachedContact;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailActivity;
import nl.branorio.checkforhotmail.module.contact.detail.event.ContactEventFragment;
import nl.branorio.checkforhotmail.module.contact.detail.file.ContactFileFragment;
import nl.branorio.checkforhotmail.module.contact.detail.info.ContactInfoFragment;
import nl.branorio.checkforhotmail.module.contact.detail.mail.ContactMailFragment;
import nl.branorio.checkforhotmail.module.contact.list.ContactsActivity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import stubs.server.LocalMailServer;

/**
 * The contacts list and a contact's detail, opened from Home's drawer after the Outlook
 * account of the stand-in server (stubs/data/server-seed.json) is signed in and synced. Its contact
 * Bruno Keller sent the trip mail with tickets.txt, got a sent mail, and attends the design review.
 * <p>
 * Kept out of the test sources (src/test/pending) until the phone app compiles (mvp.BaseActivity,
 * AmosApplication and SyncDataService wait for the other screens; the contact screens themselves
 * wait for the phone module.event.detail.EventDetailActivity and module.detail.MailDetailActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class ContactsTest {

    /** The tabs in the order the detail screen adds them. */
    private static final Class<?>[] PAGES = {ContactInfoFragment.class, ContactMailFragment.class,
            ContactEventFragment.class, ContactFileFragment.class};

    /**
     * Started fresh in signInAndSync and closed in stopServer, so each test talks to its own
     * server.
     */
    private LocalMailServer server;

    @Before
    public void signInAndSync() throws Exception {
        // ApiUrls gets this server's URL before any repository call below, so the profile, folder
        // and calendar requests go to it.
        server = LocalMailServer.start();
        ApiUrls.setLocalServer(server.url());
        MailRepository repository = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        // The token JSON is assembled by hand around the access token the server issues for
        // "outlook"; Gson then maps it onto TokenVO.
        TokenVO token = new Gson().fromJson("{\"token_type\":\"Bearer\",\"access_token\":\"" + server.issueAccessToken("outlook")
                + "\",\"refresh_token\":\"outlook-refresh-seed\"}", TokenVO.class);
        // Each repository call returns an Observable that is read synchronously with
        // toBlocking().first(), so the account is complete before the test goes on.
        OutlookProfileVO profile = repository.getOutlookProfile("Bearer " + token.getAccessToken()).toBlocking().first();
        TokenItem tokenItem = new TokenItem(token, AccountType.OUTLOOK, profile.getAccountEmail());
        // The folders and calendars are the values of the first response the server gives for
        // each.
        AccountItem account = new AccountItem(tokenItem, profile, repository.getMailFolder(tokenItem).toBlocking().first().values, "",
                repository.getAllCalendars(tokenItem).toBlocking().first().values);
        // The account is saved and made current before the sync and the screens run, since both
        // work on the current account.
        AccountUtil.save(account);
        AccountUtil.setCurrentAccount(account.getId());
        // The store outlives a test: what an earlier test synced or read from the device goes first.
        // The account is stored with its folders, as the folder sync keeps it.
        Realm realm = Realm.getDefaultInstance();
        // The three caches are emptied and the account row written in one transaction, so the sync
        // starts from an empty contact, message and event store.
        realm.beginTransaction();
        realm.where(CachedContact.class).findAll().deleteAllFromRealm();
        realm.where(MessageEntity.class).findAll().deleteAllFromRealm();
        realm.where(EventRecord.class).findAll().deleteAllFromRealm();
        // copyToRealmOrUpdate replaces a row with the same primary key, so a second test writing
        // the same account does not fail on a duplicate.
        realm.copyToRealmOrUpdate(new AccountRealm(account));
        realm.commitTransaction();
        realm.close();
        // syncAccount only asks for the service. runServices then runs each started intent until
        // at least one contact and one event exist, for 20 s at most.
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), account.getId());
        runServices(() -> count(CachedContact.class) > 0 && count(EventRecord.class) > 0);
    }

    @After
    public void stopServer() throws Exception {
        // The URL is cleared before the server closes, so nothing run later is sent to a closed
        // port.
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void listShowsTheContactsAndTypingNarrowsIt() {
        ContactsActivity contacts = openContacts();
        // waitFor returns quietly on timeout, so it is the assertEquals after it that reports a
        // list that never filled.
        waitFor(() -> names(contacts).size() == 3);
        assertEquals(listOf("Bruno Keller", "Chloe Durand", "Dan Ortiz"), names(contacts));

        // Lower-case "chl" still matches "Chloe Durand", so the search has to ignore case.
        type(contacts, "chl");
        waitFor(() -> names(contacts).size() == 1);
        assertEquals(listOf("Chloe Durand"), names(contacts));
    }

    @Test
    public void accountFilterSwitchesToTheDeviceContacts() {
        // The provider and the READ_CONTACTS grant together let the list add the device's one
        // contact to the three synced ones: 3 + 1 = 4 names.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity contacts = openContacts();
        waitFor(() -> names(contacts).size() == 4);
        // With the permission granted, the retry-permission link stays hidden.
        assertFalse(contacts.findViewById(R.id.tv_retry_permission).isShown());

        // The filter's first row is the Outlook account: unchecked, only the device's contacts stay.
        shadowOf(contacts).clickMenuItem(R.id.actionFilter);
        // The filter opens as a popup window whose content is a ListView; idling lays out its rows
        // before row 0 is tapped.
        ListView rows = (ListView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(rows.getChildAt(0).findViewById(R.id.llFilter));

        // Only Eve Martin is left, which shows that the remaining row comes from DeviceContacts.
        waitFor(() -> names(contacts).size() == 1);
        assertEquals(listOf("Eve Martin"), names(contacts));
    }

    @Test
    public void eachTabShowsTheContactsData() {
        ContactsActivity contacts = openContacts();
        waitFor(() -> names(contacts).size() == 3);
        // The tap only records the start intent; the detail screen is built from that intent on
        // the next line.
        Tap.on(contacts.getWindow().getDecorView(), "Bruno Keller");
        Intent started = shadowOf(contacts).getNextStartedActivity();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);

        // Page 0 lists one row per contact detail: the phone number first, then the address.
        View info = tab(detail, pager, 0);
        List<String> infoRows = new ArrayList<>();
        ViewGroup rows = (ViewGroup) info.findViewById(R.id.ll_contact_info);
        for (int i = 0; i < rows.getChildCount(); i++) {
            infoRows.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_contact_info)).getText().toString());
        }
        assertEquals(listOf("+33 6 12 34 56 78", "bruno.keller@mail.example"), infoRows);

        // The Mail, Event and File pages load asynchronously, so each adapter is polled before it
        // is read.
        FolderMessageAdapter mails = (FolderMessageAdapter) list(tab(detail, pager, 1), R.id.rv_contact_mail);
        waitFor(() -> mails.getItemCount() > 0);
        List<String> mailIds = new ArrayList<>();
        for (ConversationItem item : mails.getItems()) {
            mailIds.add(item.id);
        }
        assertTrue(mailIds.toString(), mailIds.contains("AAQkConv-trip"));

        EventAdapter events = (EventAdapter) list(tab(detail, pager, 2), R.id.rv_contact_event);
        // More than one event must arrive; the check after it only needs "Design review" among
        // them.
        waitFor(() -> events.getItemCount() > 1);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < events.getItemCount(); i++) {
            subjects.add(events.getItem(i).subject);
        }
        assertTrue(subjects.toString(), subjects.contains("Design review"));

        FileAdapter files = (FileAdapter) list(tab(detail, pager, 3), R.id.rv_contact_file);
        waitFor(() -> files.getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (AttachmentItem file : files.getItems()) {
            names.add(file.name);
        }
        // Exactly one file is expected: the attachment of the trip mail.
        assertEquals(listOf("tickets.txt"), names);
    }

    /** A finger on a mail of the contact's Mail tab opens its conversation, which is then read on the server. */
    @Test
    public void aMailOfTheContactOpensItsConversation() {
        ContactsActivity contacts = openContacts();
        waitFor(() -> names(contacts).size() == 3);
        Tap.on(contacts.getWindow().getDecorView(), "Bruno Keller");
        // The detail screen is built from the intent the tap on Bruno Keller recorded, as in
        // eachTabShowsTheContactsData.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        FolderMessageAdapter mails = (FolderMessageAdapter) list(tab(detail, (ViewPager) detail.findViewById(R.id.pager), 1),
                R.id.rv_contact_mail);
        waitFor(() -> mails.getItemCount() > 0);

        // The row text is the conversation's subject. The tap must start MailDetailActivity, and
        // building that screen queues the read flag that runServices then pushes to the server.
        Tap.on(detail.getWindow().getDecorView(), "RE: Trip to Lyon next week");
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(MailDetailActivity.class, opened).setup();
        // The loop stops as soon as the server reports the message read; the assertion after it
        // catches a 20 s timeout.
        runServices(() -> server.outlookMessage("AAMkMsg-welcome").get("IsRead").getAsBoolean());
        assertTrue(server.outlookMessage("AAMkMsg-welcome").get("IsRead").getAsBoolean());
    }

    /** Without the contacts permission: Retry shows and opens the app's settings; the empty panel only once nobody matches. */
    @Test
    public void searchMatchingNobodyShowsTheEmptyState() {
        // No READ_CONTACTS grant here, unlike accountFilterSwitchesToTheDeviceContacts, so the
        // retry-permission link is shown.
        ContactsActivity contacts = openContacts();
        waitFor(() -> names(contacts).size() == 3);
        View screen = contacts.getWindow().getDecorView();
        String empty = contacts.getString(R.string.text_no_contacts);
        // While three contacts are listed, the empty-state text must be absent.
        assertNull(Tap.find(screen, empty));
        Tap.on(screen, contacts.getString(R.string.text_retry_permission));
        // The retry link must start the system screen with this app's details.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(contacts).getNextStartedActivity().getAction());

        // "zzz" matches no name, so the list empties and the empty-state text appears.
        type(contacts, "zzz");
        waitFor(() -> names(contacts).isEmpty());
        assertNotNull(Tap.find(screen, empty));
    }

    /** Home's drawer button, then the screen it starts. */
    private static ContactsActivity openContacts() {
        // Home is fully set up so that its drawer and the contacts button exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Tap.on(HomeTestData.drawer(home).findViewById(R.id.btnContacts));
        // Idling lets the click's handler run, so the start intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ContactsActivity.class, started).setup().get();
    }

    /** A finger on the search field, then the words typed on the keyboard, which sends its keys to the focused field. */
    private static void type(ContactsActivity contacts, String words) {
        // The search field is found by its hint text.
        View search = Tap.find(contacts.getWindow().getDecorView(), contacts.getString(R.string.hint_search_contacts));
        Tap.on(search);
        // Key events are dispatched through the decor view and only reach the focused view, so the
        // tap must give the field focus first.
        assertTrue("search field not focused", search.hasFocus());
        // The virtual keyboard map turns each character into its key down and key up events; a
        // character it cannot map would make getEvents return null.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(words.toCharArray())) {
            contacts.getWindow().getDecorView().dispatchKeyEvent(key);
        }
    }

    /** The names on the list's contact rows (the header rows hold one letter). */
    private static List<String> names(ContactsActivity contacts) {
        // Each position is bound into a fresh holder instead of reading on-screen children, so
        // rows beyond the visible area count too. With no adapter the list is empty.
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.indexable_recyclerview);
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Rows with more than one child are contact rows, and their first child's text is the
            // name; single-child rows are skipped.
            if (((ViewGroup) holder.itemView).getChildCount() > 1) {
                names.add(((TextView) ((ViewGroup) holder.itemView).getChildAt(0)).getText().toString());
            }
        }
        return names;
    }

    /** The page of the tab at position, once the pager shows it. */
    private static View tab(ContactDetailActivity detail, ViewPager pager, int position) {
        // false switches off smooth scrolling; the idle lets the pager create and attach the
        // page's fragment.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // PAGES maps the position to the fragment class; if no attached fragment has that class,
        // an AssertionError names it.
        Class<?> page = PAGES[position];
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static RecyclerView.Adapter list(View page, int id) {
        // This gives the adapter of the RecyclerView with that id on the page; it throws if the
        // page lacks that view.
        return ((RecyclerView) page.findViewById(id)).getAdapter();
    }

    private static List<String> listOf(String... values) {
        // A plain ArrayList, so assertEquals compares it element by element with the lists that
        // names returns.
        List<String> list = new ArrayList<>();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }

    private static <E extends io.realm.RealmModel> long count(Class<E> type) {
        // Each call opens and closes its own Realm instance, so it can run inside the polling
        // lambdas.
        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(type).count();
        realm.close();
        return count;
    }

    /** Runs the main looper until done holds, for at most 10 s: the presenters answer from a background thread. */
    private static void waitFor(BooleanSupplier done) {
        // The deadline is 10 s. On timeout or interrupt the method returns without failing, which
        // leaves the failure to the caller's assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The sync requests the app made, run as the system would start the service, until done holds. */
    private static void runServices(BooleanSupplier done) {
        // Each pass idles the main looper and then takes at most one started service intent. Every
        // such intent is handled synchronously as a SyncDataService, and intents started while it
        // runs are taken on later passes. The loop sleeps only when none is queued, and stops once
        // done holds or after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null) {
                Robolectric.buildIntentService(SyncDataService.class, intent).handleIntent();
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The device's address book with one contact, as the contacts provider answers. */
    public static class DeviceContacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            // Returning true makes the provider usable as soon as Robolectric registers it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row holds three values, so the caller's projection must have three columns;
            // MatrixCursor rejects a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A query on the Phone URI gets a phone number in the third column; any other URI gets
            // an email address.
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            cursor.addRow(new Object[]{"41", "Eve Martin", phones ? "+31 6 1234 5678" : "eve.martin@device.example"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: getType gives null, insert gives null, and delete and
            // update report 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
