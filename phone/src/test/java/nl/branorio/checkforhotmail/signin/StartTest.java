package nl.branorio.checkforhotmail.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.module.splash.SplashActivity;
import nl.branorio.checkforhotmail.util.AccountUtil;
import stubs.server.LocalMailServer;

/**
 * The launcher asks the app API for its config, then opens onboarding or Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Null when a test fails before starting the server; SignInHost.stopServer then skips the
     * close but still resets the setting.
     */
    private LocalMailServer server;

    @After
    public void stopServer() throws Exception {
        SignInHost.stopServer(server);
    }

    private static SplashActivity launch() {
        // An explicit MAIN/LAUNCHER intent, the same start the home screen would give.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return SignInHost.open(SplashActivity.class, launcher);
    }

    @Test
    public void firstStartShowsOnboarding() throws Exception {
        server = SignInHost.startServer();

        Intent next = SignInHost.nextStarted(launch());

        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        OnBoardingActivity onBoarding = SignInHost.open(OnBoardingActivity.class, next);
        assertEquals(3, ((ViewPager) onBoarding.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void startWithStoredAccountOpensHome() throws Exception {
        server = SignInHost.startServer();
        // The stored account is the only difference from the first test, and it turns the next
        // screen into Home.
        AccountUtil.save(new AccountItem("account-1", "alice.moreau@outlook.example", "Alice Moreau"));

        Intent next = SignInHost.nextStarted(launch());

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void higherServerVersionShowsUpgradeDialog() throws Exception {
        server = SignInHost.startServerWithAppVersion("99.0");

        SplashActivity splash = launch();

        SignInHost.waitUntil("the upgrade dialog",
                () -> SignInHost.shows(ShadowDialog.getLatestDialog(), "99.0"));
        // Null means the launcher asked for no further screen while the dialog was showing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
