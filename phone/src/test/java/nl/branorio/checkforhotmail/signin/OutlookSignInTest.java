/*
 * Walks the Microsoft sign-in from the onboarding button to a stored account, with SignInHost
 * running the server and opening activities. redirectOf fetches the login WebView's authorize URL
 * with redirects off, and the Location it returns is given to the WebViewClient, which ends the
 * login. The first test follows the result back to onboarding, the SyncDataService intent it
 * starts and the watch data that lists the account. The second answers the dialogs shown for an
 * alias mailbox. The third sends a bad code and expects a toast and no stored profile.
 */
package nl.branorio.checkforhotmail.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.wearable.WearableStandIn;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import io.realm.Realm;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.db.account.AccountRealm;
import nl.branorio.checkforhotmail.module.login.listaccount.ListAccountActivity;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginPresenter;
import nl.branorio.checkforhotmail.module.wear.WatchItems;
import nl.branorio.checkforhotmail.service.SyncAccountTest;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import stubs.server.LocalMailServer;

/**
 * A Microsoft account signed in from the onboarding button; the watch's data lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class OutlookSignInTest {

    private LocalMailServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        SignInHost.stopServer(server);
    }

    /** What the WebView does with the authorize page: follows it to its redirect. */
    private static String redirectOf(String authorizeUrl) throws Exception {
        // Redirects are off, so the first response's Location header is returned instead of being
        // followed.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response page = browser.newCall(new Request.Builder().url(authorizeUrl).build()).execute()) {
            return page.header("Location");
        }
    }

    @Test
    public void signInStoresAccountWithFoldersAndStartsSyncAndTheWatchGetsIt() throws Exception {
        // Watch data and WearService's wait are reset before sign-in, so the watch items read at
        // the end come from this test.
        WearableStandIn.reset();
        WatchItems.restartSyncWait();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        OnBoardingActivity onBoarding = SignInHost.open(OnBoardingActivity.class, new Intent());
        Tap.on(onBoarding.findViewById(R.id.btnConnectOutlook));
        ShadowActivity.IntentForResult login = shadowOf(onBoarding).getNextStartedActivityForResult();
        // The login screen is started for a result with request code 1001.
        assertEquals(1001, login.requestCode);

        OutlookLoginActivity loginScreen = SignInHost.open(OutlookLoginActivity.class, login.intent);
        WebView webView = (WebView) loginScreen.findViewById(R.id.wv_playground);
        String redirect = redirectOf(shadowOf(webView).getLastLoadedUrl());
        // The client must claim the redirect by returning true.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        SignInHost.waitUntil("the sign-in to end", loginScreen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
        Intent result = shadowOf(loginScreen).getResultIntent();
        AccountItem account = AccountUtil.getAccount(result.getStringExtra("result_extra_account_id"));
        assertEquals("alice.moreau@outlook.example", account.getEmail());
        // The account item and its stored AccountRealm row must both hold 9 folders.
        assertEquals(9, account.getFolders().size());
        assertNotNull(account.getInboxFolder());
        // The stored form that the folder sync adds to and the mail list names folders from.
        Realm realm = Realm.getDefaultInstance();
        assertEquals(9, realm.where(AccountRealm.class).equalTo("id", account.getId()).findFirst().getFolders().size());
        realm.close();
        assertFalse(account.getCalendars().isEmpty());
        // Exactly one user registration POST for the sign-in.
        assertEquals(1, server.requests("POST", "/v2/register-user").size());

        // Services started before the result (the job library's reschedule on a first run) are not its.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // Delivers the login result to onboarding. It must start SyncDataService with this
        // account's id, then open the account list.
        shadowOf(onBoarding).receiveResult(login.intent, Activity.RESULT_OK, result);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncDataService.class.getName(), sync.getComponent().getClassName());
        assertEquals(account.getId(), sync.getStringExtra("sync_data_account_id"));
        assertEquals(ListAccountActivity.class.getName(),
                shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());

        // The watch's data is sent once WearService's 30 seconds are over: it lists the account.
        WatchItems.passSyncWait();
        // Pumps services until a /wear/accounts item exists.
        SyncAccountTest.runServices(() -> WatchItems.read(RuntimeEnvironment.getApplication(), "/wear/accounts") != null);
        assertTrue(WatchItems.read(RuntimeEnvironment.getApplication(), "/wear/accounts").contains(account.getId()));
    }

    @Test
    public void aliasMailboxIsStoredOnceTheUserChoosesToUseTheApp() throws Exception {
        // The server is restarted with a different Outlook address, so the profile the sign-in
        // reads returns that address.
        SignInHost.stopServer(server);
        server = SignInHost.startServerWithOutlookEmail("outlook_1A2B3C4D5E@outlook.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        OutlookLoginActivity loginScreen = SignInHost.open(OutlookLoginActivity.class, new Intent());
        WebView webView = (WebView) loginScreen.findViewById(R.id.wv_playground);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                redirectOf(shadowOf(webView).getLastLoadedUrl()));

        // The caution dialog, then the confirm dialog, each answered with a finger.
        SignInHost.waitUntil("the caution dialog", () -> SignInHost.shows(ShadowDialog.getLatestDialog(), "Use the app anyway"));
        // Each dialog button is tapped by its visible text inside the dialog's decor view.
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Use the app anyway");
        SignInHost.waitUntil("the confirm dialog", () -> SignInHost.shows(ShadowDialog.getLatestDialog(), "Yes, use the app"));
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes, use the app");
        SignInHost.waitUntil("the sign-in to end", loginScreen::isFinishing);

        AccountItem account = AccountUtil.getAccount(shadowOf(loginScreen).getResultIntent()
                .getStringExtra("result_extra_account_id"));
        // The stored account keeps that address and all 9 folders.
        assertEquals("outlook_1A2B3C4D5E@outlook.com", account.getEmail());
        assertEquals(9, account.getFolders().size());
    }

    @Test
    public void wrongCodeShowsErrorAndStoresNothing() {
        OutlookLoginActivity loginScreen = SignInHost.open(OutlookLoginActivity.class, new Intent());
        WebView webView = (WebView) loginScreen.findViewById(R.id.wv_playground);

        // A redirect to the app's redirect URI with a code the server does not accept.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                OutlookLoginPresenter.REDIRECT_URI + "?code=not-a-code");

        // Any toast ends the wait. No profile is then stored, and the login screen stays open.
        SignInHost.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(AccountUtil.getProfile());
        assertFalse(loginScreen.isFinishing());
    }
}
