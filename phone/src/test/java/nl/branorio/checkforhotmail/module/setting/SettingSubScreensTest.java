package nl.branorio.checkforhotmail.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.android.gms.wearable.WearableStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.module.event.create.CreateEventActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.FolderMessageFragment;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.setting.disturb.DisturbSettingActivity;
import nl.branorio.checkforhotmail.module.setting.opensource.OpenSourceActivity;
import nl.branorio.checkforhotmail.module.setting.passcode.PassCodeActivity;
import nl.branorio.checkforhotmail.module.setting.passcode.unlock.UnLockPassCodeActivity;
import nl.branorio.checkforhotmail.module.setting.quickreply.QuickReplyActivity;
import nl.branorio.checkforhotmail.module.setting.reminderevent.ReminderEventActivity;
import nl.branorio.checkforhotmail.module.setting.swipeactions.SwipeActionsSettingActivity;
import nl.branorio.checkforhotmail.module.setting.webview.WebViewActivity;
import nl.branorio.checkforhotmail.module.wear.WatchItems;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;

import rx.android.schedulers.AndroidSchedulers;
import stubs.server.LocalMailServer;

/**
 * The settings sub-screens as the app runs them: what they store reaches the watch's data items,
 * Home's swipe, the lock on return to the app and a new event; the legal pages load from the
 * app's site, the licences are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingSubScreensTest {

    /**
     * The running application, used for string resources, the queue of started services and the
     * screen-off broadcast.
     */
    private Application app;

    /**
     * A fresh server per test; its URL is handed to ApiUrls in setUp, and the server is closed in
     * tearDown.
     */
    private LocalMailServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WearableStandIn.reset();
        WearableStandIn.addConnectedNode("watch");
        AndroidSchedulers.reset();
        server = HomeTestData.serverWithoutMail();
        ApiUrls.setLocalServer(server.url());
        // Clears any test data still stored from an earlier test.
        HomeTestData.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Butterknife's click debounce is turned on again by a posted runnable, for the next test too.
        shadowOf(Looper.getMainLooper()).idle();
        HomeTestData.clear();
        // The local URL is unset before the server closes, so nothing points at a closed server
        // between tests.
        ApiUrls.setLocalServer(null);
        server.close();
    }

    /** Types the code on the screen's keypad, one key at a time. */
    private static void enter(Activity screen, String code) {
        // Indexed by the digit's value: for '7', '7' - '0' = 7 gives btn_passcode_7. Any other
        // character gives an index outside the ten keys and throws.
        int[] keys = {R.id.btn_passcode_0, R.id.btn_passcode_1, R.id.btn_passcode_2, R.id.btn_passcode_3,
                R.id.btn_passcode_4, R.id.btn_passcode_5, R.id.btn_passcode_6, R.id.btn_passcode_7,
                R.id.btn_passcode_8, R.id.btn_passcode_9};
        for (char digit : code.toCharArray()) {
            Tap.on(screen.findViewById(keys[digit - '0']));
            // Each key's posted work runs before the next key is tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the WearService commands the screen started, as the system would. */
    private void runWearService() {
        Intent started;
        // Drains the queue of started services. Only WearService intents are run; any other
        // started service is dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (WearService.class.getName().equals(started.getComponent().getClassName())) {
                // A new service per intent, created and then given the intent as the system would,
                // with flags 0 and start id 1.
                WearService service = Robolectric.buildService(WearService.class, started).create().get();
                service.onStartCommand(started, 0, 1);
            }
        }
        // Runs what the commands posted to the main thread, such as the data item callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Settings, its row scrolled to and tapped, and the screen that the row starts. */
    private static <T extends Activity> T fromSettings(int row, Class<T> screen) {
        // setup() takes Settings through create, start and resume before the row is tapped.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Tap.onScrolled(settings.findViewById(row));
        // The screen is built from the intent that the row's tap started, so it gets whatever
        // extras Settings put in it.
        T opened = Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    @Test
    public void doNotDisturbOnReachesTheWatchNotifyConfig() {
        // Both times are stored before the screen opens, so the watch config must carry these
        // stored values unchanged.
        PreferenceUtils.saveInt("key_disturb_time_from", 1320);
        PreferenceUtils.saveInt("key_disturb_time_to", 360);
        DisturbSettingActivity screen = fromSettings(R.id.rlDoNotDisturb, DisturbSettingActivity.class);

        Tap.on(screen.findViewById(R.id.cbDontDisturb));
        // The checkbox's change only reaches the watch item once the WearService command it
        // started has run.
        runWearService();

        // The item's "data" string is JSON; its "disturb" object holds the switch and both stored
        // times.
        JsonObject disturb = new JsonParser().parse(WatchItems.read(app, "/wear/configNotify")).getAsJsonObject()
                .getAsJsonObject("disturb");
        assertTrue(disturb.get("isOn").getAsBoolean());
        assertEquals(1320, disturb.get("timeFrom").getAsInt());
        assertEquals(360, disturb.get("timeTo").getAsInt());
    }

    @Test
    public void aQuickReplyEditedAndOneDeletedReachTheWatch() {
        // Built directly rather than through Settings, so the list starts from its default
        // replies.
        QuickReplyActivity screen = Robolectric.buildActivity(QuickReplyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.rv_data);

        // A tap on the first row opens the edit dialog; its text is replaced and OK is found by
        // its label.
        Tap.on(rows.getChildAt(0).findViewById(R.id.ll_view));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_content)).setText("Call me later");
        Tap.on(edit.getWindow().getDecorView(), app.getString(R.string.text_ok));
        // Deletes the second row. The checks below then expect default 1 replaced, default 2 gone
        // and default 3 kept.
        Tap.on(rows.getChildAt(1).findViewById(R.id.iv_delete));
        runWearService();

        String replies = WatchItems.read(app, "/wear/replies");
        assertNotNull(replies);
        assertTrue(replies.contains("Call me later"));
        assertFalse(replies.contains(app.getString(R.string.text_quick_reply_default_1)));
        assertFalse(replies.contains(app.getString(R.string.text_quick_reply_default_2)));
        assertTrue(replies.contains(app.getString(R.string.text_quick_reply_default_3)));
    }

    @Test
    public void eachLegalPageLoadsFromTheAppSite() {
        // Two rows against three pages. When i is 0 the Terms row gives terms.html, when i is 1
        // the Policy row gives privacy.html, and when i is 2 the screen is built straight from an
        // intent and must give license.html.
        int[] rows = {R.id.rlTOS, R.id.rlPolicy};
        String[] pages = {"terms.html", "privacy.html", "license.html"};
        for (int i = 0; i < pages.length; i++) {
            // No row opens the licence agreement (openLicenseAgreement has no caller): it is opened as that code would.
            WebViewActivity screen = i < rows.length ? fromSettings(rows[i], WebViewActivity.class)
                    : Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                    .putExtra("extra_type", 5003)).setup().get();
            String loaded = shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
            // The loaded URL is the failure message, so a wrong page shows in the report.
            assertTrue(loaded, loaded.endsWith("/" + pages[i]));
        }
    }

    @Test
    public void licencesAreListedAndATapOnOneShowsThenHidesItsText() {
        OpenSourceActivity screen = fromSettings(R.id.rlOpenSource, OpenSourceActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvListOpenSource);
        // More than ten entries shows the list is filled from the full set of licences, not left
        // empty.
        assertTrue(list.getAdapter().getItemCount() > 10);
        assertEquals(View.VISIBLE, list.getVisibility());

        View row = list.getChildAt(0);
        TextView licence = (TextView) row.findViewById(R.id.txtLicense);
        // A licence's text starts hidden; each tap on the title flips it, shown and then hidden
        // again.
        assertFalse(Tap.shows(licence));
        Tap.on(row.findViewById(R.id.txtTitle));
        assertTrue(Tap.shows(licence));
        assertTrue(licence.getText().toString().contains("Apache License"));
        Tap.on(row.findViewById(R.id.txtTitle));
        assertFalse(Tap.shows(licence));
    }

    @Test
    public void leftSwipeSetToArchiveArchivesInHome() {
        AccountItem account = HomeTestData.account();
        // One folder whose well-known name is archive; its id is the folder the message must end
        // up in.
        account.setFolders(new Gson().fromJson("[{\"Id\": \"AQMkFolder-archive\", \"DisplayName\": \"Archive\", "
                + "\"WellKnownName\": \"archive\"}]", new TypeToken<List<FolderVO>>() { }.getType()));
        AccountUtil.save(account);
        HomeTestData.message("m1", "c1", HomeTestData.INBOX, 10, false, false, false);
        // The left action starts as FLAG, so that ARCHIVE at the end can only come from the
        // picker.
        PreferenceUtils.saveInt("key_swipe_left_action", OutlookField.SwipeAction.FLAG);
        SwipeActionsSettingActivity screen = fromSettings(R.id.rlSwipeActions, SwipeActionsSettingActivity.class);

        Tap.on(screen.getWindow().getDecorView(), app.getString(R.string.swipe_actions_left));
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView actions = (RecyclerView) picker.findViewById(R.id.rv_action_swipe);
        // The third entry of the picker; the check below requires it to be the archive action.
        Tap.on(actions.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemSwipe));
        Tap.on(picker.findViewById(R.id.bt_ok));
        // The stored swipe setting is checked only after the screen is left by the back button.
        screen.onBackPressed();
        assertEquals(OutlookField.SwipeAction.ARCHIVE, AccountUtil.getUserSettings().getSwipeMailLeft());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Swiping the newest message, m1, left in Home must use the archive action that was just
        // stored.
        assertTrue(HomeTestData.swipeNewest((FolderMessageFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container), ItemTouchHelper.LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        // The swipe's move to the folder is posted work, so it is checked only after the idle
        // above.
        assertEquals("AQMkFolder-archive", HomeTestData.folderOf("m1"));
    }

    @Test
    public void passcodeSetLocksTheReturnToTheAppUntilTheRightCode() {
        // An account is stored first, as Settings and Home run with one.
        HomeTestData.account();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Tap.onScrolled(settings.findViewById(R.id.cbLock));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class, request.intent).setup().get();
        // The code is typed twice, once to set it and once to confirm it; only then does the
        // screen finish.
        enter(passCode, "1234");
        enter(passCode, "1234");
        assertTrue(passCode.isFinishing());
        // PassCode's result is handed back to Settings as the system would, which is what turns
        // the lock on.
        shadowOf(settings).receiveResult(request.intent, shadowOf(passCode).getResultCode(), null);

        // Home is left, the screen turns off, and Home comes back.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause().stop();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the screen-off broadcast be delivered before Home comes back.
        shadowOf(Looper.getMainLooper()).idle();
        home.restart().start().resume();
        Intent lock = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UnLockPassCodeActivity.class.getName(), lock.getComponent().getClassName());

        UnLockPassCodeActivity unlock = Robolectric.buildActivity(UnLockPassCodeActivity.class, lock).setup().get();
        // A wrong code leaves the unlock screen open; only 1234, the code set above, finishes it.
        enter(unlock, "1111");
        assertFalse(unlock.isFinishing());
        enter(unlock, "1234");
        assertTrue(unlock.isFinishing());
        // Clears what earlier steps started, so the check below sees only what this resume starts.
        shadowOf(home.get()).clearNextStartedActivities();
        home.pause().resume();
        // Once unlocked, pausing and resuming Home must not ask for the code again.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void reminderSetTo30MinutesIsTakenByANewEvent() {
        HomeTestData.account();
        ReminderEventActivity screen = fromSettings(R.id.rlDefaultsReminder, ReminderEventActivity.class);

        Tap.on(screen.getWindow().getDecorView(), app.getString(R.string.reminder_event_create));
        // The 30-minute option is picked by its label in the dialog the first tap opened.
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(ReminderOption.MINUTES_30.labelResId));

        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        // A new event form, built with no extras, must show the stored default formatted for 30
        // minutes.
        assertEquals(AnalyticsUtils.formatReminder(30), ((TextView) form.findViewById(R.id.txtReminder)).getText().toString());
    }
}
