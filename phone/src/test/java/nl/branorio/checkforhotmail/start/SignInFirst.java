package nl.branorio.checkforhotmail.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alphamailapps.connectmailforoutlook.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.login.listaccount.ListAccountActivity;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;

/**
 * The phone start's sign-in (start.signin=true), run by StartHook once the stand-in server is up:
 * it taps through onboarding and the Microsoft sign-in as a user would, runs the syncs the app
 * asks for, and continues from the account list, so that the launcher then opens Home with the
 * server's mail.
 */
public class SignInFirst implements Runnable {

    @Override
    public void run() {
        try {
            // The user allows the contacts permission the sign-in asks for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
            OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, new Intent()).setup().get();
            Tap.on(onBoarding.findViewById(R.id.btnConnectOutlook));
            ShadowActivity.IntentForResult login = shadowOf(onBoarding).getNextStartedActivityForResult();
            System.out.println("START: tapped " + OnBoardingActivity.class.getSimpleName() + " > Outlook");

            // The sign-in page answers at once with its redirect, which the WebView hands to the screen.
            OutlookLoginActivity loginScreen = Robolectric.buildActivity(OutlookLoginActivity.class, login.intent).setup().get();
            WebView webView = (WebView) loginScreen.findViewById(R.id.wv_playground);
            String redirect;
            OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
            try (Response page = browser.newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build()).execute()) {
                redirect = page.header("Location");
            }
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
            waitFor(loginScreen::isFinishing);
            System.out.println("START: signed in at the stand-in sign-in page");

            shadowOf(onBoarding).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(),
                    shadowOf(loginScreen).getResultIntent());
            // The account's first sync is asked for once the sign-in is recorded, and stores its
            // mail on the sync's own threads.
            waitFor(() -> {
                runSyncs();
                return hasMail();
            });

            Intent next = shadowOf(onBoarding).getNextStartedActivity();
            Activity accounts = Robolectric.buildActivity(ListAccountActivity.class, next).setup().get();
            Tap.on(accounts.findViewById(R.id.btnContinue));
            shadowOf(Looper.getMainLooper()).idle();
            runSyncs();
            System.out.println("START: tapped " + ListAccountActivity.class.getSimpleName() + " > continue");
            // The screens asked for on the way are done with; the start goes on from the launcher.
            Application app = RuntimeEnvironment.getApplication();
            Intent asked;
            do {
                asked = shadowOf(app).getNextStartedActivity();
            } while (asked != null);
        } catch (Exception e) {
            throw new IllegalStateException("sign-in first failed", e);
        }
    }

    private static boolean hasMail() {
        Realm realm = Realm.getDefaultInstance();
        boolean stored = realm.where(MessageEntity.class).count() > 0;
        realm.close();
        return stored;
    }

    /** The sync requests the app made, run as the system would start the service. */
    private static void runSyncs() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            if (SyncDataService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(SyncDataService.class, intent).handleIntent();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 s: background calls post their results to it. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
