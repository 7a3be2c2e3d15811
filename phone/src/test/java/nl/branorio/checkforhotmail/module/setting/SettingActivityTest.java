/*
 * Drives the settings screen, opened from Home's drawer, and checks each change where it takes
 * effect: in preferences and user settings, in screens built afterwards, in Home once a result is
 * handed back, in the app API's copy of the user settings, in the wear data, and in the accounts
 * kept. Activities are built one by one with Robolectric, and results are passed between them by
 * hand. Started services are taken from the application's queue and run in place by runServices.
 * setUp points requests at a local server that has the seed's account but no mail, gives the
 * wearable layer one connected node and stores the account. tearDown idles the main looper before
 * clearing Realm and closing the server.
 */
package nl.branorio.checkforhotmail.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.android.gms.wearable.WearableStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.event.create.CreateEventActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.login.accountsetting.AccountSettingActivity;
import nl.branorio.checkforhotmail.module.login.chooselogin.ChooseLoginActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginPresenter;
import nl.branorio.checkforhotmail.module.setting.account.AccountDetailActivity;
import nl.branorio.checkforhotmail.module.setting.opensource.OpenSourceActivity;
import nl.branorio.checkforhotmail.module.setting.reminderevent.ReminderEventActivity;
import nl.branorio.checkforhotmail.module.setting.signature.account.SignatureActivity;
import nl.branorio.checkforhotmail.module.wear.WatchItems;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.service.SyncAccountTest;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.signin.GmailSignInTest;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;
import nl.branorio.checkforhotmail.utils.constants.Constant;

import rx.android.schedulers.AndroidSchedulers;
import stubs.server.LocalMailServer;

/**
 * The settings screen, opened from Home's drawer: the night theme reaches the next screen, the
 * default sort orders Home, Focused/Other turned on shows Home's bar on return, the settings and
 * default reminders reach the app API, an account or a storage is removed, pickers are backed out
 * of, and the account detail's signature and days to sync take effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The application whose started-service queue runServices drains and whose strings the tests
     * find views by.
     */
    private Application app;
    private LocalMailServer server;
    /**
     * Set by openFromHome, then used to hand results back to Home and to reopen its drawer.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets the RxAndroid main-thread scheduler so no hook from an earlier test stays in
        // place.
        AndroidSchedulers.reset();
        // A server with no mail, so Home's list shows only what a test stores with
        // HomeTestData.message.
        server = HomeTestData.serverWithoutMail();
        ApiUrls.setLocalServer(server.url());
        WearableStandIn.reset();
        WearableStandIn.addConnectedNode("watch");
        HomeTestData.clear();
        HomeTestData.account();
    }

    @After
    public void tearDown() throws Exception {
        // Butterknife's click debounce is turned on again by a posted runnable, for the next test too.
        shadowOf(Looper.getMainLooper()).idle();
        HomeTestData.clear();
        // Unsets the url so nothing later is sent to the server being closed.
        ApiUrls.setLocalServer(null);
        server.close();
    }

    /** Home, then its drawer's settings button, then the screen it starts. */
    private SettingActivity openFromHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer is opened by its toolbar button first, because the settings button is inside
        // it.
        HomeTestData.drawer(home);
        Tap.on(home.findViewById(R.id.btnSetting));
        // The intent Home started is taken from Home's queue and built into the settings activity.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The account detail screen, as the settings' account or storage row opens it (for result). */
    private AccountDetailActivity openAccount(SettingActivity settings, int list, int row) {
        Tap.onScrolled(((ViewGroup) settings.findViewById(list)).getChildAt(row));
        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class,
                shadowOf(settings).peekNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** Runs the services the app started, as the system would. */
    private void runServices() {
        // Each get removes an intent from the queue, so the loop ends only when no started service
        // is left, including services started while earlier ones ran. Intents for other service
        // classes are taken and dropped without running.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (SyncDataService.class.getName().equals(name)) {
                // handleIntent runs the intent service's work on this thread, so the work is done
                // when the call returns.
                Robolectric.buildIntentService(SyncDataService.class, intent).handleIntent();
            } else if (WearService.class.getName().equals(name)) {
                // Created, then started once with no flags and start id 1.
                Robolectric.buildService(WearService.class, intent).create().startCommand(0, 1);
            }
            // Idling after each service runs its posted callbacks before the next one is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until done holds, for at most 10 s: server answers come on other threads. */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The account registered with the app API, as the sign-in does; the id of its user there. */
    private String registerUser() throws InterruptedException {
        // Registers the seed account with the app API as sign-in does, through the repository from
        // the application's component.
        OutlookLoginPresenter.registerAccount(((AmosApplication) app).getComponent().getAmosRepository(),
                new Gson().fromJson("{\"accountId\": \"" + HomeTestData.ACCOUNT + "\", \"email\": \"alice.moreau@outlook.example\"}",
                        SignUpVO.class));
        // The user id is stored only once the server answers on another thread, so the test waits
        // for it.
        waitUntil(() -> AccountUtil.getUserSettings().userId != null);
        return AccountUtil.getUserSettings().userId;
    }

    /** The user settings on the app API once the queued uploads are done. */
    private JsonObject uploadedSettings(String userId) throws InterruptedException {
        // Uploads are queued as services, and running them sends the changed settings.
        runServices();
        // The flag reads true when unset, so the wait ends only once an upload has cleared it.
        waitUntil(() -> !PreferenceUtils.getBoolean(Constant.getSettingsChangedKey(), true));
        return server.appUser(userId).getAsJsonObject("setting");
    }

    /** Picks the option in the reminder picker that is showing. */
    private static void pick(ReminderOption option) {
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(option.labelResId));
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void nightThemeAppliesToTheNextScreen() {
        SettingActivity settings = openFromHome();
        Tap.onScrolled(settings.findViewById(R.id.tv_night_mode));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ThemeUtils.getThemeMode());
        // A screen built after the change must take the night style, which shows the mode is read
        // when a screen is created.
        OpenSourceActivity next = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        assertEquals(R.style.AppTheme_Night, (int) shadowOf(next).callGetThemeResId());
    }

    @Test
    public void defaultSortBySubjectOrdersHome() {
        // Stored out of order, 30, 10 and 20 minutes ago. Newest first would give m3, m2, m1, the
        // reverse of subject order m1, m2, m3, so the two orders cannot be confused.
        HomeTestData.message("m1", "c1", HomeTestData.INBOX, 30, true, false, false);
        HomeTestData.message("m3", "c3", HomeTestData.INBOX, 10, true, false, false);
        HomeTestData.message("m2", "c2", HomeTestData.INBOX, 20, true, false, false);
        SettingActivity settings = openFromHome();
        Tap.onScrolled(settings.findViewById(R.id.rlDefaultSort));
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.llSubject));
        settings.onBackPressed();

        // 800 is only the fallback for when no sort was stored.
        assertEquals(803, PreferenceUtils.getInt("key_default_sort", 800));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> subjects = new ArrayList<>();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_message_folder);
        // An explicit 480 by 2000 measure and layout give every row a view, so the order read is
        // the order drawn.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subject = list.getChildAt(i).findViewById(R.id.tv_subject);
            // Children without a subject view are skipped.
            if (subject != null) {
                subjects.add(subject.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Subject m1", "Subject m2", "Subject m3"), subjects);
    }

    @Test
    public void eachAlertTypeTappedByItsWordsIsTurnedOffInTheStore() {
        int[] words = {R.string.text_notification_sound, R.string.text_notification_vibration, R.string.text_notification_led};
        String[] keys = {"key_alert_sound", "key_alert_vibration", "key_alert_led"};
        SettingActivity settings = openFromHome();
        // Each pass reopens the dialog, taps one more alert type and confirms with OK.
        for (int i = 0; i < words.length; i++) {
            Tap.onScrolled(settings.findViewById(R.id.rlAlertTypes));
            Dialog alerts = ShadowDialog.getLatestDialog();
            Tap.on(alerts.getWindow().getDecorView(), app.getString(words[i]));
            Tap.on(alerts.findViewById(R.id.bt_ok));
            for (int k = 0; k < keys.length; k++) {
                // After pass i, types 0 to i read false and later ones keep the default true: at i
                // = 1, sound and vibration are off and LED is still on. The key is the failure
                // message.
                assertEquals(keys[k], k > i, PreferenceUtils.getBoolean(keys[k], true));
            }
        }
    }

    @Test
    public void theWeekPickedAsDefaultViewIsStoredAndTheCalendarOpensOnIt() {
        SettingActivity settings = openFromHome();
        Tap.onScrolled(settings.findViewById(R.id.rlDefaultView));
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.setting_default_view_week));

        // The week pick is stored in the user settings as the WEEK mode's value.
        assertEquals(CalendarLayoutUtils.CalendarViewMode.WEEK.value, AccountUtil.getUserSettings().getDefaultCalendarView());
        EventViewActivity calendar = Robolectric.buildActivity(EventViewActivity.class).setup().get();
        // A calendar built afterwards opens on the week view, as its subtitle shows.
        assertEquals(app.getString(R.string.view_event_week),
                ((TextView) calendar.findViewById(R.id.subtitleActionBar)).getText().toString());
    }

    @Test
    public void focusedOtherTurnedOnShowsHomesBarOnReturn() {
        SettingActivity settings = openFromHome();
        // The bar is hidden while the option is off.
        assertEquals(View.GONE, home.findViewById(R.id.ll_focus_other).getVisibility());
        Tap.onScrolled(settings.findViewById(R.id.cbShowFocusedOther));
        settings.onBackPressed();

        assertTrue(PreferenceUtils.getBoolean("key_show_focused_others", false));
        // Home started settings for result, so that request is taken from Home's queue and given
        // settings' result here, since Robolectric does not pass it on.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_focus_other).getVisibility());
    }

    @Test
    public void aReminderChosenOnTheReminderScreenStaysAfterAWeekStartChangeAndIsUploaded() throws Exception {
        // Registered first, so the uploads below have a user to go to.
        String userId = registerUser();
        SettingActivity settings = openFromHome();
        Tap.onScrolled(settings.findViewById(R.id.rlDefaultsReminder));
        ReminderEventActivity reminders = Robolectric.buildActivity(ReminderEventActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Tap.on(reminders.findViewById(R.id.btnDefaultRemindCreate));
        // Picked on the reminder screen and kept when that screen is left.
        pick(ReminderOption.MINUTES_30);
        reminders.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Tap.onScrolled(settings.findViewById(R.id.rlDefaultStartDay));
        // Changing the week start afterwards must not undo the reminder chosen before.
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.llMonday));
        settings.onBackPressed();

        assertEquals(ReminderOption.MINUTES_30.value, AccountUtil.getUserSettings().getReminderEventCreate());
        JsonObject uploaded = uploadedSettings(userId);
        // Both values have to reach the server's copy of the user settings.
        assertEquals(2, uploaded.get("weekCalendarStartDay").getAsInt());
        assertEquals(ReminderOption.MINUTES_30.value, uploaded.get("reminderEventCreate").getAsInt());
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        // A new event form starts with the 30-minute reminder.
        assertEquals(AnalyticsUtils.formatReminder(30), ((TextView) form.findViewById(R.id.txtReminder)).getText().toString());
    }

    @Test
    public void theDefaultReminderPickedIsStoredUploadedAndShownWhenSettingsOpenAgain() throws Exception {
        String userId = registerUser();
        SettingActivity settings = openFromHome();
        Tap.onScrolled(settings.findViewById(R.id.rlCreateReminder));
        pick(ReminderOption.MINUTES_30);

        // The row shows the new label right away, before the screen is left.
        assertEquals(AnalyticsUtils.formatReminder(30), text(settings, R.id.txtDefaultRemindCreate));
        assertEquals(ReminderOption.MINUTES_30.value, AccountUtil.getUserSettings().getReminderEventCreate());
        assertEquals(ReminderOption.MINUTES_30.value, uploadedSettings(userId).get("reminderEventCreate").getAsInt());
        settings.onBackPressed();
        // Settings opened again from a new Home still show the pick.
        assertEquals(AnalyticsUtils.formatReminder(30), text(openFromHome(), R.id.txtDefaultRemindCreate));
    }

    @Test
    public void backingOutOfTheReminderAndDaysToSyncPickersKeepsTheScreensAndTheSettings() {
        SettingActivity settings = openFromHome();
        Tap.onScrolled(settings.findViewById(R.id.rlCreateReminder));
        // Back on the picker dialog closes it without a pick.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AccountDetailActivity detail = openAccount(settings, R.id.accountLayout, 0);
        Tap.onScrolled(detail.findViewById(R.id.btnDaysSync));
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Backing out of the days picker leaves the detail screen open.
        assertFalse(detail.isFinishing());
        assertEquals(ReminderOption.NONE.value, AccountUtil.getUserSettings().getReminderEventCreate());
        // No days value is stored for the account, so the -1 fallback comes back.
        assertEquals(-1, PreferenceUtils.getInt("key_days_sync" + HomeTestData.ACCOUNT, -1));
    }

    @Test
    public void removingTheOneDriveStorageKeepsTheOutlookAccount() {
        // The storage is saved under the same id as the mail account, so removing it must leave
        // the account alone.
        AccountUtil.save(new Gson().fromJson("{\"id\": \"" + HomeTestData.ACCOUNT + "\", \"name\": \"Alice Moreau\", "
                + "\"email\": \"alice.moreau@outlook.example\"}", AccountStorageItem.class));
        SettingActivity settings = openFromHome();
        AccountDetailActivity detail = openAccount(settings, R.id.accountStorageLayout, 0);
        Tap.onScrolled(detail.findViewById(R.id.btnRemoveAccount));
        // The detail's result is handed to settings on the request that openAccount left queued.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        assertTrue(AccountUtil.getProfile().getAccountStorages().isEmpty());
        assertEquals(HomeTestData.ACCOUNT, AccountUtil.getProfile().getAccounts().get(0).getId());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.accountStorageLayout)).getChildCount());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void removingOneOfTwoAccountsLeavesOneInHomeAndTellsTheWatch() {
        // A second Outlook account with no folders, which becomes row 1 of the accounts list.
        AccountItem bob = new AccountItem("acc-bob", "bob.stone@outlook.example", "Bob Stone");
        bob.accountType = AccountType.OUTLOOK;
        bob.setFoldersList(new ArrayList<>());
        AccountUtil.save(bob);
        SettingActivity settings = openFromHome();
        AccountDetailActivity detail = openAccount(settings, R.id.accountLayout, 1);

        Tap.onScrolled(detail.findViewById(R.id.btnRemoveAccount));
        // Removal finishes the detail screen at once.
        assertTrue(detail.isFinishing());
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Running the started services lets the wear update finish before the watch data is read.
        runServices();

        String accounts = WatchItems.read(app, "/wear/accounts");
        // The watch data keeps the first account and drops the removed one.
        assertTrue(accounts, accounts.contains(HomeTestData.ACCOUNT));
        assertFalse(accounts, accounts.contains("acc-bob"));
        settings.onBackPressed();
        HomeTestData.drawer(home);
        Tap.on(home.findViewById(R.id.infoAccount));
        ListView drawerAccounts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Home's account popup lists the one account left.
        assertEquals(1, drawerAccounts.getAdapter().getCount());
    }

    @Test
    public void aNewSignatureIsStoredAndInANewMail() {
        SettingActivity settings = openFromHome();
        AccountDetailActivity detail = openAccount(settings, R.id.accountLayout, 0);
        Tap.onScrolled(detail.findViewById(R.id.btnSignature));
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();

        ((EditText) signature.findViewById(R.id.text)).setText("Alice, on the road");
        // Saving is driven by calling the options handler with the save item's id.
        signature.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));

        assertEquals("Alice, on the road", AccountUtil.getAccount(HomeTestData.ACCOUNT).signature);
        ComposingActivity composer = Robolectric.buildActivity(ComposingActivity.class,
                new Intent(app, ComposingActivity.class).putExtra("extra_account_id", HomeTestData.ACCOUNT)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A new mail from that account shows the signature.
        assertEquals("Alice, on the road", ((TextView) composer.findViewById(R.id.txtSignature)).getText().toString());
    }

    @Test
    public void changingTheDaysToSyncSyncsThatAccount() {
        SettingActivity settings = openFromHome();
        AccountDetailActivity detail = openAccount(settings, R.id.accountLayout, 0);
        // The loop body is empty on purpose: draining the queue discards Home's own syncs, so the
        // next service taken is the one the days pick starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // Home's own syncs are not the ones looked for.
        }
        Tap.onScrolled(detail.findViewById(R.id.btnDaysSync));
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.util_days_sync, 14));

        // 60 is only the fallback for when no value is stored.
        assertEquals(14, PreferenceUtils.getInt("key_days_sync" + HomeTestData.ACCOUNT, 60));
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncDataService.class.getName(), sync.getComponent().getClassName());
        // The sync that was started is for this account.
        assertEquals(HomeTestData.ACCOUNT, sync.getStringExtra("sync_data_account_id"));
    }

    @Test
    public void aGmailAccountAddedFromSettingsIsSetUpListedAndSynced() {
        GmailSignInTest.installBrowser(app);
        SettingActivity settings = openFromHome();
        ViewGroup accounts = (ViewGroup) settings.findViewById(R.id.accountLayout);
        // Row 1, after the one account, starts the choose screen for result, with the request code
        // the test expects.
        Tap.onScrolled(accounts.getChildAt(1));
        ShadowActivity.IntentForResult add = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2002, add.requestCode);
        ActivityController<ChooseLoginActivity> choose = Robolectric.buildActivity(ChooseLoginActivity.class, add.intent).setup();
        Tap.on(choose.get().findViewById(R.id.btnChooseGmail));

        // AppAuth opens Google's page; the stand-in's redirect comes back to the waiting screen.
        ActivityController<AuthorizationManagementActivity> authorization = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(choose.get()).getNextStartedActivity()).setup();
        // The page AppAuth opened carries the redirect_uri and state parameters, and the server
        // builds the redirect back from them.
        Uri page = shadowOf(authorization.get()).getNextStartedActivity().getData();
        // Pausing, handing over the response intent and resuming do what returning from the
        // browser does.
        authorization.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, Uri.parse(
                server.googleRedirect(page.getQueryParameter("redirect_uri"), page.getQueryParameter("state"))))).resume();
        // The next intent the application started is delivered to the waiting choose screen as a
        // new intent.
        choose.newIntent(shadowOf(app).getNextStartedActivity());
        // Services run until the choose screen finishes, and the assertion checks that it did.
        SyncAccountTest.runServices(choose.get()::isFinishing);
        assertTrue(choose.get().isFinishing());
        Intent result = shadowOf(choose.get()).getResultIntent();
        // The choose screen's result goes back to settings on the request settings made.
        shadowOf(settings).receiveResult(add.intent, shadowOf(choose.get()).getResultCode(), result);

        Intent next = shadowOf(settings).getNextStartedActivity();
        // Settings follows up with the account setup screen, and its Next button finishes it.
        assertEquals(AccountSettingActivity.class.getName(), next.getComponent().getClassName());
        AccountSettingActivity setup = Robolectric.buildActivity(AccountSettingActivity.class, next).setup().get();
        Tap.on(setup.findViewById(R.id.txtNext));
        assertTrue(setup.isFinishing());
        String added = result.getStringExtra("result_extra_account_id");
        // Services run until messages stored under the new account's id exist.
        SyncAccountTest.runServices(() -> SyncAccountTest.count(MessageEntity.class, added) > 0);
        Realm realm = Realm.getDefaultInstance();
        // The mail with this subject is stored under the new account's id.
        assertEquals(added, realm.where(MessageEntity.class).equalTo("subject", "Deployment window").findFirst().getAccountId());
        realm.close();

        // The accounts list now holds three child views.
        assertEquals(3, accounts.getChildCount());
        assertTrue(settings.findViewById(R.id.rlAccountNotify).isShown());
        // The notify row is shown and counts 2 of 2 accounts.
        assertEquals(app.getString(R.string.text_account_to_notify, 2, 2), text(settings, R.id.txtAccountNotify));
        settings.onBackPressed();
        HomeTestData.drawer(home);
        Tap.on(home.findViewById(R.id.infoAccount));
        // Both accounts, and the unified inbox that two accounts have.
        assertEquals(3, ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).getAdapter().getCount());
    }
}
