/*
 * Checks two links between the app and the system. Signing in through the Outlook login screen
 * must add a system account of the type the app's authenticator declares, with contact sync on.
 * Contacts added to the device must reach Realm under "local_id". The server is set up as in
 * SyncAccountTest, whose runServices and count helpers are reused. DeviceContacts is registered
 * under the contacts authority and reports each insert as a change to Contacts.CONTENT_URI, which
 * the app's watching service reacts to.
 */
package nl.branorio.checkforhotmail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.alphamailapps.connectmailforoutlook.R;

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

import io.realm.Realm;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.db.contact.CachedContact;
import nl.branorio.checkforhotmail.module.contact.list.ContactsActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.service.syncaccount.AccountAuthenticatorService;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.android.schedulers.AndroidSchedulers;
import stubs.server.LocalMailServer;

/**
 * The app's account in the system's accounts, and the device's contacts read into the local
 * contacts ("local_id") when they change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class SystemAccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalMailServer server;

    @Before
    public void startServer() throws Exception {
        // Clears RxAndroid's scheduler hooks before each test, so none carry over from an earlier
        // test in the same process.
        AndroidSchedulers.reset();
        server = LocalMailServer.start();
        ApiUrls.setLocalServer(server.url());
    }

    @After
    public void stopServer() throws Exception {
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void theSignedInAccountIsASystemAccountOfTheAuthenticatorsType() throws Exception {
        // As the system finds the authenticator: the manifest's service and the type its xml names.
        ServiceInfo service = app.getPackageManager().resolveService(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).serviceInfo;
        XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        while (xml.next() != XmlResourceParser.START_TAG) {
            continue;
        }
        // The attribute is read as a string resource id and resolved, giving the account type
        // searched for below.
        String type = app.getString(xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0));
        assertEquals(AccountAuthenticatorService.class.getName(), service.name);
        // The authenticator service must return a binder for the authenticator action.
        assertNotNull(Robolectric.buildService(AccountAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        OutlookLoginActivity login = Robolectric.buildActivity(OutlookLoginActivity.class, new Intent()).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.wv_playground);
        String redirect;
        // The WebView loads no pages here, so the authorize URL it last loaded is fetched with
        // redirects off to get the redirect from the Location header. The redirect is then handed
        // to the WebViewClient as if the page had gone there.
        try (Response page = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build()).execute()) {
            redirect = page.header("Location");
        }
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        // Pumps service intents until the login screen finishes.
        SyncAccountTest.runServices(login::isFinishing);

        // The signed-in account must be the first account of that type, and sync must be on for it
        // under the contacts authority.
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        assertEquals("alice.moreau@outlook.example", accounts[0].name);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
    }

    @Test
    public void aContactAddedOnTheDeviceReachesTheLocalContacts() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes any "local_id" contacts left from earlier work, so the counts below start at
        // zero.
        realm.where(CachedContact.class).equalTo("accountId", "local_id").findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under ContactsContract's authority, so the app's contact queries and the
        // inserts below go to DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // The contacts screen, allowed to read them, starts the watching service; the system creates it.
        Robolectric.buildActivity(ContactsActivity.class, new Intent()).setup();
        Intent started;
        // Skips started services until the listener's intent. If the contacts screen never starts
        // it, started becomes null and the test fails with an exception.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ListenerChangeLocalContactService.class.getName().equals(started.getComponent().getClassName()));
        // Created as the system would create it; no start command is sent.
        Robolectric.buildService(ListenerChangeLocalContactService.class, started).create();

        addDeviceContact("41", "Eve Martin", "eve.martin@device.example");
        // Waits for exactly one local contact; the insert's change notice is what leads the app to
        // read it.
        SyncAccountTest.runServices(() -> SyncAccountTest.count(CachedContact.class, "local_id") == 1);
        // A later change is read too, not only the first one.
        addDeviceContact("42", "Frank Meyer", "frank.meyer@device.example");
        SyncAccountTest.runServices(() -> SyncAccountTest.count(CachedContact.class, "local_id") == 2);

        assertEquals(2, SyncAccountTest.count(CachedContact.class, "local_id"));
    }

    /**
     * Puts contact id, display name and address into one Email row. Query returns values by the
     * projected column names, so only these three columns ever hold values.
     */
    private void addDeviceContact(String id, String name, String address) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, address);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, values);
    }

    /** The device's address book: the mail addresses added to it, and a change told for each. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Rows in insert order, each with whatever columns insert was given.
         */
        private final List<ContentValues> emails = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the Email content URI yields rows; any other URI gets an empty cursor with the
            // asked columns. A projected column the row lacks comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) && i < emails.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int column = 0; column < projection.length; column++) {
                    row[column] = emails.get(i).get(projection[column]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            emails.add(values);
            // Notifies Contacts.CONTENT_URI rather than the Email URI written to, so observers
            // registered on the contacts URI learn of each insert.
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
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
