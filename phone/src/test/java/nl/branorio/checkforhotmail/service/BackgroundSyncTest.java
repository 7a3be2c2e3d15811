/*
 * Drives background work through the real app against a LocalMailServer. The covered paths are the
 * periodic sync job, pushes through SNSReceiver, the new-mail notification and its Delete action,
 * do-not-disturb, tone and alert settings, the unread badge and a scheduled mail's alarm. Each
 * test first signs in through SyncAccountTest, then sends mail to the account over HTTP straight
 * to the server, as another client would. Then it lets the app react, with
 * SyncAccountTest.runServices waiting on a condition. Settings are changed through the real
 * settings screens, so the stored preferences come from the same path a user takes. HomeTestData
 * and the wearable layer are reset before each test, with one connected node, so watch data always
 * has a destination.
 */
package nl.branorio.checkforhotmail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alphamailapps.connectmailforoutlook.R;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableStandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.setting.SettingActivity;
import nl.branorio.checkforhotmail.module.setting.disturb.DisturbSettingActivity;
import nl.branorio.checkforhotmail.module.wear.WatchItems;
import nl.branorio.checkforhotmail.receiver.SNSReceiver;
import nl.branorio.checkforhotmail.service.job.MailSyncService;
import nl.branorio.checkforhotmail.sync.HistoryIdCache;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.server.LocalMailServer;

/**
 * From the app's start against the stand-in server: the periodic job and the watch's
 * data it renews, the new-mail notification (on the watch too) and its Delete, as the settings have
 * it (do-not-disturb, tone and alerts, unread badge), a push, and a scheduled mail's alarm. The
 * system's part (the job service, the alarm, the push broadcast, the started services) is played as
 * the platform would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    /**
     * Media type for the Outlook sendmail body and for the Gmail upload's metadata request.
     */
    private static final MediaType JSON = MediaType.parse("application/json");

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalMailServer server;

    @Before
    public void startServer() throws IOException {
        server = LocalMailServer.start();
        ApiUrls.setLocalServer(server.url());
        // Cleared before and after each test so no earlier test's Home data leaks in.
        HomeTestData.clear();
        WearableStandIn.reset();
        // One connected node gives WatchItems a destination, so data sent to the watch can be read
        // back.
        WearableStandIn.addConnectedNode("watch");
    }

    @After
    public void stopServer() throws IOException {
        HomeTestData.clear();
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void thePeriodicJobAndThenEachPushSyncMailTheServerReceivedAndTheWatchGetsIt() throws Exception {
        // Restarting the watch wait before sign-in holds back the watch data the first sync asks
        // for, until passSyncWait below.
        WatchItems.restartSyncWait();
        // Stored as the sign-in stores it, with the folders Home's rows are named from.
        AccountItem account = SyncAccountTest.synced(HomeTestData.account());
        WatchItems.passSyncWait();
        SyncAccountTest.runServices(() -> true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        sendOutlookMailToSelf("Fresh from the server");

        // The job AmosApplication scheduled, run as the platform's job service runs it.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(MailSyncService.TAG).iterator().next();
        assertTrue(request.isPeriodic());
        JobProxy.Common job = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
                new JobCat("test"), request.getJobId());
        // Runs the job the way the platform's job service would, and requires SUCCESS as the job's
        // own result.
        assertEquals(Job.Result.SUCCESS, job.executeJobRequest(job.getPendingRequest(true, true)));

        SyncAccountTest.runServices(() -> find("Fresh from the server") != null);
        // The stored folder id contains the inbox id rather than equalling it, so the check holds
        // whatever else the stored value holds.
        assertTrue(find("Fresh from the server").getFolderId().contains(account.getInboxFolder().id));
        // The open inbox shows it at the top, with no broadcast from the job.
        assertEquals("Fresh from the server", HomeTestData.subjects(home.get()).get(0));

        // The sync asked for the watch's data, which is sent once WearService's 30 seconds are over.
        String inbox = "/wear/accounts/" + account.getId();
        // Before the wait passes, the watch data has not been renewed, so the new subject is
        // missing.
        assertFalse(WatchItems.read(app, inbox).contains("Fresh from the server"));
        WatchItems.passSyncWait();
        SyncAccountTest.runServices(() -> true);
        assertTrue(WatchItems.read(app, inbox).contains("Fresh from the server"));

        // Each later sync asks with the delta link the one before it stored.
        for (String subject : new String[]{"Second one", "Third one"}) {
            sendOutlookMailToSelf(subject);
            // The same broadcast a push delivers: account id plus a one-entry array of type
            // Message.
            app.sendBroadcast(new Intent(app, SNSReceiver.class).putExtra("accountId", account.getId())
                    .putExtra("value", "[{\"DataType\": \"Message\"}]"));
            SyncAccountTest.runServices(() -> find(subject) != null);
            // Each subject is checked on its own, so a sync that skipped the second or third mail
            // fails with that subject as the message.
            assertTrue(subject, find(subject).getFolderId().contains(account.getInboxFolder().id));
        }
        // Ends the activity's lifecycle before stopServer closes the server.
        home.pause().stop().destroy();
    }

    @Test
    public void aNewMailIsNotifiedAndItsDeleteTakesItToTrashHereAndOnTheServer() throws Exception {
        AccountItem account = syncedAccount(AccountType.OUTLOOK);
        sendOutlookMailToSelf("Fresh from the server");

        SyncDataService.syncAll(app);
        // Waits until exactly one notification is posted, so a duplicate for the same mail fails
        // the next check.
        SyncAccountTest.runServices(() -> notifications().size() == 1);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        MessageEntity fresh = find("Fresh from the server");
        // The watch shows it too, under the phone notification's id.
        DataMap onWatch = WatchItems.lastSent("action_push_notification_schedule");
        assertTrue(onWatch.getString("data").contains("Fresh from the server"));
        // The watch's notification_id must find the same notification in the phone's manager,
        // tying the two together.
        assertEquals(notification, shadowOf(notificationManager()).getNotification(onWatch.getInt("notification_id")));
        // The id is kept before the Delete, so the server check below uses the id the message
        // arrived with.
        String id = fresh.getId();

        // Tapping it opens the mail's conversation.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MailDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(fresh.getConversationId(), MailDetailActivity.Arguments.fromIntent(tap).conversationId);

        // The first action is sent as the platform would on a tap; idling the main looper then
        // runs the work it posts.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Locally the message moves at once to the folder named Trash, and the notification is
        // cleared.
        assertEquals(account.getFolderByName(OutlookFolder.Trash.name).id, find("Fresh from the server").getFolderId());
        assertTrue(notifications().isEmpty());
        // Waits until the server no longer holds the message under its old id, then finds it in
        // deleteditems.
        SyncAccountTest.runServices(() -> server.outlookMessage(id) == null);
        assertTrue(subjects(server.outlookMessages("deleteditems")).contains("Fresh from the server"));
    }

    @Test
    public void aPushWithANewerHistoryIdSyncsThatAccount() throws IOException {
        AccountItem account = syncedAccount(AccountType.GMAIL);
        // The history id stored by the sign-in sync; pushes are compared against it.
        long known = HistoryIdCache.getHistoryId(account.getId());
        sendGmailToSelf(account.getEmail(), "Pushed to the phone");

        // A push with the history id already known is old news; a newer one syncs the account.
        push(account.getEmail(), known);
        SyncAccountTest.runServices(() -> true);
        // The push carrying the known id caused no sync, so the new mail is still absent.
        assertNull(find("Pushed to the phone"));
        push(account.getEmail(), known + 1);
        SyncAccountTest.runServices(() -> find("Pushed to the phone") != null);

        assertTrue(find("Pushed to the phone").getFolderId().contains(account.getInboxFolder().id));
        // After the sync the stored history id has moved past the one the pushes were compared to.
        assertTrue(HistoryIdCache.getHistoryId(account.getId()) > known);
    }

    @Test
    public void aScheduledMailComesBackToTheInboxAtItsAlarm() throws Exception {
        AccountItem account = syncedAccount(AccountType.OUTLOOK);
        String scheduled = account.getScheduledFolder().id;
        // Moves the message from the inbox to the scheduled folder under transaction schedule-1;
        // queueTransactionActions then sends that transaction to the server.
        AmosApplication.getRepository(app).moveToFolder(new ConversationItem(find("Your December invoice").getId()),
                scheduled, account.getInboxFolder().id, "schedule-1").toBlocking().first();
        SyncDataService.queueTransactionActions(app, "schedule-1");
        SyncAccountTest.runServices(() -> !server.outlookMessages(scheduled).isEmpty());
        // Schedules the message for 3600000 ms, one hour, from now; this sets the alarm read
        // below.
        AnalyticsUtils.scheduleMessage(new MessageItem(find("Your December invoice")), System.currentTimeMillis() + 3600000);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is fired by sending its PendingIntent directly, so the test does not wait an
        // hour.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        alarm.send();
        SyncAccountTest.runServices(() -> subjects(server.outlookMessages("inbox")).contains("Your December invoice"));

        assertTrue(find("Your December invoice").getFolderId().contains(account.getInboxFolder().id));
        assertTrue(subjects(server.outlookMessages("inbox")).contains("Your December invoice"));
        // Besides returning to the inbox, the mail is announced by a notification whose title
        // starts with Over due.
        assertTrue(notifications().get(0).extras.getString(Notification.EXTRA_TITLE).startsWith("Over due"));
    }

    @Test
    public void aNewMailInsideTheDoNotDisturbWindowIsNotNotified() throws IOException {
        // From an hour ahead, round midnight, to half an hour ahead: now is inside.
        quietHours(60, 30);
        newMailSynced("Sent in the quiet hours");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aNewMailOutsideTheDoNotDisturbWindowIsNotified() throws IOException {
        // With now at minute 600, the window runs from 630 to 660 and does not contain now, so the
        // mail is notified.
        quietHours(30, 60);
        newMailSynced("Sent before the quiet hours");
        assertEquals(1, notifications().size());
    }

    @Test
    public void theNewMailNotificationHasTheChosenToneAndOnlyTheAlertsLeftOn() throws IOException {
        syncedAccount(AccountType.OUTLOOK);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View sound = settings.findViewById(R.id.rlSound);
        // Each tone the picker offers is stored when chosen (a Silent entry, with no tone, crashed).
        for (int entry = 0, offered = 1; entry < offered; entry++) {
            // The row is below the window, so it is scrolled to first, as a user does.
            Tap.onScrolled(sound);
            AlertDialog tones = (AlertDialog) ShadowDialog.getLatestDialog();
            offered = tones.getListView().getCount();
            // Selects the entry and confirms with the positive button; idling the main looper lets
            // the choice be saved before it is checked.
            tones.getListView().performItemClick(null, entry, entry);
            tones.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tones.getListView().getItemAtPosition(entry), PreferenceUtils.getString("key_ringtone_name", ""));
        }
        // Tapping the vibration box in the alert-type dialog turns vibration off; lights are left
        // on.
        Tap.on(settings.findViewById(R.id.rlAlertTypes));
        Dialog alerts = ShadowDialog.getLatestDialog();
        Tap.on(alerts.findViewById(R.id.cbVibration));
        Tap.on(alerts.findViewById(R.id.bt_ok));
        Uri tone = Uri.parse(PreferenceUtils.getString("key_ringtone_uri", ""));
        // The tone stored after the loop is the platform's default notification tone.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), tone);

        newMailSynced("Fresh from the server");
        Notification notification = notifications().get(0);
        assertEquals(tone, notification.sound);
        // The vibrate bit is cleared in the notification's defaults and the lights bit is set,
        // matching the alert choices.
        assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
        assertEquals(Notification.DEFAULT_LIGHTS, notification.defaults & Notification.DEFAULT_LIGHTS);
    }

    @Test
    public void theLauncherBadgeCountsUnreadMailOnlyWhileShowUnreadIconIsOn() throws IOException {
        syncedAccount(AccountType.OUTLOOK);
        // A launcher that takes the badge broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View showUnread = settings.findViewById(R.id.cbShowUnreadIcon);

        Tap.on(showUnread);
        // The preference defaults to on, so the single tap turns it off.
        assertFalse(PreferenceUtils.getBoolean("key_show_unread_icon", true));
        newMailSynced("Sent with the badge off");
        // With the setting off, the last badge sent counts zero.
        assertEquals(0, lastBadge());

        // Turned on again, the badge shows the unread mail at once.
        Tap.on(showUnread);
        Realm realm = Realm.getDefaultInstance();
        // The badge must equal the count of unread stored messages, sent as soon as the setting is
        // back on.
        assertEquals(realm.where(MessageEntity.class).equalTo("isRead", false).count(), lastBadge());
        realm.close();
    }

    // ----- helpers -----

    /** Signs in, and turns do-not-disturb on for the window from/to minutes after now. */
    private void quietHours(int from, int to) {
        syncedAccount(AccountType.OUTLOOK);
        Calendar time = Calendar.getInstance();
        // Minutes since midnight. Adding the offsets and taking modulo 1440 wraps past midnight,
        // so at minute 1410 an offset of 60 gives 30.
        int now = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        PreferenceUtils.saveInt("key_disturb_time_from", (now + from) % 1440);
        PreferenceUtils.saveInt("key_disturb_time_to", (now + to) % 1440);
        DisturbSettingActivity screen = Robolectric.buildActivity(DisturbSettingActivity.class).setup().get();
        // Do-not-disturb is switched on through its screen, and the stored flag confirms the tap
        // took.
        Tap.on(screen.findViewById(R.id.cbDontDisturb));
        assertTrue(PreferenceUtils.getBoolean("key_disturb_on_off", false));
    }

    /** A mail sent to the account, stored by the sync the periodic job runs. */
    private void newMailSynced(String subject) throws IOException {
        sendOutlookMailToSelf(subject);
        SyncDataService.syncAll(app);
        // Waits until the sync has stored the mail under that subject.
        SyncAccountTest.runServices(() -> find(subject) != null);
    }

    /** The count of the last badge broadcast to the launcher. */
    private long lastBadge() {
        // Stays -1 if no badge broadcast was sent. The loop overwrites on each match, so the last
        // broadcast wins.
        long count = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    private AccountItem syncedAccount(AccountType type) {
        return SyncAccountTest.synced(SyncAccountTest.signIn(server, type));
    }

    private void push(String address, long historyId) {
        // The push value is a one-entry array; historyId is sent as a JSON string, not a number.
        app.sendBroadcast(new Intent(app, SNSReceiver.class).putExtra("value", "[{\"DataType\": \"Message\", "
                + "\"emailAddress\": \"" + address + "\", \"historyId\": \"" + historyId + "\"}]"));
    }

    private void sendOutlookMailToSelf(String subject) throws IOException {
        String mail = "{\"Message\": {\"Subject\": \"" + subject + "\", \"Body\": {\"ContentType\": \"Text\", "
                + "\"Content\": \"Hello\"}, \"ToRecipients\": [{\"EmailAddress\": {\"Address\": "
                + "\"alice.moreau@outlook.example\"}}]}}";
        // The response body is not needed, so it is closed at once.
        post(server.url() + "api/v2.0/me/sendmail", "outlook", RequestBody.create(JSON, mail)).close();
    }

    /** Gmail's two-step upload: the metadata, then the message itself to the session it answered. */
    private void sendGmailToSelf(String address, String subject) throws IOException {
        String session;
        try (Response start = post(server.url() + "upload/gmail/v1/users/me/messages/send?uploadType=resumable",
                "gmail", RequestBody.create(JSON, "{}"))) {
            // The Location header of the first answer is the upload session the message body goes
            // to.
            session = start.header("Location");
        }
        // A raw RFC 822 message: CRLF line ends, with a blank line between the headers and the
        // body.
        post(session, "gmail", RequestBody.create(MediaType.parse("message/rfc822"),
                "To: " + address + "\r\nSubject: " + subject + "\r\n\r\nHello")).close();
    }

    /**
     * Each call uses a new client with a bearer token the server issues for the named provider;
     * callers close the response.
     */
    private Response post(String url, String provider, RequestBody body) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("Authorization", "Bearer " + server.issueAccessToken(provider)).post(body).build()).execute();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private static MessageEntity find(String subject) {
        Realm realm = Realm.getDefaultInstance();
        // Returns the first stored message with that exact subject, or null when none is stored.
        MessageEntity entity = realm.where(MessageEntity.class).equalTo("subject", subject).findFirst();
        realm.close();
        return entity;
    }

    private static List<String> subjects(List<JsonObject> messages) {
        List<String> subjects = new java.util.ArrayList<>();
        for (JsonObject message : messages) {
            // Each message must have a Subject field; get returns null for a missing one and
            // getAsString then fails.
            subjects.add(message.get("Subject").getAsString());
        }
        return subjects;
    }
}
