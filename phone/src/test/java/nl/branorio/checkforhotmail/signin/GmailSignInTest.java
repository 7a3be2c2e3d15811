/*
 * Signs in a Gmail account from the onboarding screen through AppAuth against a LocalMailServer.
 * installBrowser registers a package that resolves http and https VIEW intents, so AppAuth has a
 * browser to open. The test reads the page URL AppAuth opens, asks the server for the matching
 * redirect using the page's redirect_uri and state, and delivers it back to
 * AuthorizationManagementActivity. SignInHost starts and stops the server and opens the
 * activities.
 */
package nl.branorio.checkforhotmail.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.alphamailapps.connectmailforoutlook.R;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.module.login.listaccount.ListAccountActivity;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.util.AccountUtil;
import stubs.server.LocalMailServer;

/**
 * A Gmail account signed in from the onboarding button, through AppAuth and its redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class GmailSignInTest {

    private LocalMailServer server;

    @After
    public void stopServer() throws Exception {
        SignInHost.stopServer(server);
    }

    /** The device's browser, which AppAuth opens Google's page in. */
    public static void installBrowser(Application app) {
        // Installs a browser package with application info and one signature.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ResolveInfo view = new ResolveInfo();
        view.activityInfo = new ActivityInfo();
        view.activityInfo.packageName = browser.packageName;
        view.activityInfo.name = "org.example.browser.Browser";
        // The resolve info accepts VIEW on http and https with the BROWSABLE category. It is
        // returned for a VIEW intent on an http URL, the query used to find a browser.
        view.filter = new IntentFilter(Intent.ACTION_VIEW);
        view.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        view.filter.addDataScheme("http");
        view.filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), view);
    }

    @Test
    public void signInThroughRedirectStoresGmailAccount() throws Exception {
        server = SignInHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        installBrowser(app);
        OnBoardingActivity onBoarding = SignInHost.open(OnBoardingActivity.class, new Intent());
        Tap.on(onBoarding.findViewById(R.id.btnConnectGmail));

        // AppAuth opens Google's page in the browser; the page answers with the redirect.
        ActivityController<AuthorizationManagementActivity> authorization = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(onBoarding).getNextStartedActivity()).setup();
        // The browser intent's URI carries the redirect_uri and state AppAuth generated. Both are
        // passed to the server so the redirect it builds answers this request.
        Uri page = shadowOf(authorization.get()).getNextStartedActivity().getData();
        Uri redirect = Uri.parse(server.googleRedirect(page.getQueryParameter("redirect_uri"),
                page.getQueryParameter("state")));
        // Pausing, delivering the redirect as a new intent and resuming mirrors the browser
        // returning to AuthorizationManagementActivity.
        authorization.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, redirect)).resume();

        // AppAuth then starts OnBoardingActivity with the response. Opening it with that intent
        // lets the sign-in finish, and its next started activity must be the account list.
        Intent response = shadowOf(app).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), response.getComponent().getClassName());
        OnBoardingActivity back = SignInHost.open(OnBoardingActivity.class, response);
        Intent next = SignInHost.nextStarted(back);

        assertEquals(ListAccountActivity.class.getName(), next.getComponent().getClassName());
        AccountItem account = AccountUtil.getProfile().getAccounts().get(0);
        assertEquals("dan.ortiz@gmail.example", account.getEmail());
        assertFalse(account.getFolders().isEmpty());
        // Exactly one user registration POST for the sign-in.
        assertEquals(1, server.requests("POST", "/v2/register-user").size());
    }
}
