/*
 * Signs in against LocalMailServer and syncs one account until the event reminder is armed and
 * mail is stored. The tests then fire that reminder, snooze it, and simulate a reboot by
 * cancelling all alarms and sending BOOT_COMPLETED. Alarms are found by the extra their saved
 * intent carries: reminderOf looks up an event id, and alarmOf finds any key. The default time
 * zone and the server URL are changed globally, so stopServer restores both after every test.
 */
package nl.branorio.checkforhotmail.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ScheduledDataItem;
import nl.branorio.checkforhotmail.data.model.item.ScheduledItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.service.SyncAccountTest;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import stubs.server.LocalMailServer;

/**
 * The reminders of the events that the calendar sync stored from the stand-in server (its
 * "Design review" is tomorrow at 14:00 UTC, reminder 15 minutes before), their snooze, and the
 * alarms a reboot arms again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class RemindersTest {

    /**
     * Id of the review event that the synced calendar holds.
     */
    private static final String REVIEW = "AAMkEvt-review";

    /**
     * JUnit builds a new instance for each test, so this holds the default zone at the start of
     * that test; stopServer sets it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private LocalMailServer server;
    private AccountItem account;

    @Before
    public void signInAndSync() throws Exception {
        HomeTestData.clear();
        server = LocalMailServer.start();
        // Every API call of the repository goes to the local server until stopServer clears this.
        ApiUrls.setLocalServer(server.url());
        MailRepository repository = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        // The access token is issued by the server itself, so the calls below pass its check.
        TokenVO token = new Gson().fromJson("{\"token_type\":\"Bearer\",\"access_token\":\"" + server.issueAccessToken("outlook")
                + "\",\"refresh_token\":\"outlook-refresh-seed\"}", TokenVO.class);
        OutlookProfileVO profile = repository.getOutlookProfile("Bearer " + token.getAccessToken()).toBlocking().first();
        TokenItem tokenItem = new TokenItem(token, AccountType.OUTLOOK, profile.getAccountEmail());
        // The account gets its folders and calendars from the server, so the sync covers both mail
        // and events.
        account = new AccountItem(tokenItem, profile, repository.getMailFolder(tokenItem).toBlocking().first().values, "",
                repository.getAllCalendars(tokenItem).toBlocking().first().values);
        AccountUtil.save(account);
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), account.getId());
        // Services are run until both conditions hold, so a test starts with the reminder armed
        // and at least one mail stored.
        SyncAccountTest.runServices(() -> reminderOf(REVIEW) != null && SyncAccountTest.count(MessageEntity.class, account.getId()) > 0);
    }

    @After
    public void stopServer() throws Exception {
        // The zone is restored first, because two of the tests change it.
        TimeZone.setDefault(zone);
        ApiUrls.setLocalServer(null);
        server.close();
    }

    @Test
    public void theReminderPostsItsNotificationAndSnoozeArmsItTenMinutesLater() throws Exception {
        ScheduledAlarm alarm = reminderOf(REVIEW);
        // The alarm is set 15 minutes before the start: a start of 1000 s gives 1,000,000 -
        // 900,000 = 100,000 ms.
        assertEquals(start(REVIEW) * 1000L - 15 * 60000L, alarm.triggerAtTime);

        // Sending the alarm's own operation is what the alarm firing would do.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder has to be the first posted notification.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Design review", reminder.extras.getString(Notification.EXTRA_TITLE));

        // The reminder comes 10.5 minutes or more before the start, so it offers the snooze.
        long before = System.currentTimeMillis();
        reminder.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The snooze also removes the reminder's notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        long snoozed = reminderOf(REVIEW).triggerAtTime;
        assertTrue(snoozed >= before + 600000L && snoozed <= System.currentTimeMillis() + 600000L);
    }

    @Test
    public void bootCompletedArmsTheScheduledMailAndTodaysRemindersAgain() {
        // Local time is made morning, so that an event in an hour is still today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is (44 - utcHour) % 24 - 12, which always makes local time 8 o'clock: UTC 0
        // gives GMT+08:00, UTC 10 gives GMT-02:00 and UTC 21 gives GMT+11:00, 21 + 11 = 32, which
        // is 8.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", (44 - utcHour) % 24 - 12)));
        // The review moved to an hour from now, as a calendar sync would store the change.
        int now = (int) (System.currentTimeMillis() / 1000);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        EventRecord review = realm.where(EventRecord.class).equalTo("id", REVIEW).findFirst();
        // A start an hour ahead is 9 local time, the same day, so it counts among today's
        // reminders.
        review.getStart().setTimeInSeconds(now + 3600);
        review.getEnd().setTimeInSeconds(now + 7200);
        realm.commitTransaction();
        // The scheduled-mail map is keyed by the Internet message id, not by the mail's store id.
        String mailId = realm.where(MessageEntity.class).equalTo("id", "AAMkMsg-welcome").findFirst().getInternetMessageId();
        realm.close();
        // A mail scheduled to come back tomorrow, as the schedule action keeps it.
        long back = System.currentTimeMillis() + 86400000L;
        ScheduledItem scheduled = new ScheduledItem();
        scheduled.getScheduledMap().put(mailId, new ScheduledDataItem(back));
        // It is saved under the key the schedule action uses, which is where the boot handling
        // reads it.
        PreferenceUtils.saveObject(Constant.getScheduledMessagesKey(), scheduled);
        // The reboot drops every alarm.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Cancelling through AlarmManager leaves the list empty, so every alarm checked below
            // has to be armed by the boot broadcast.
            alarms().cancel(alarm.operation);
        }

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The new start minus 15 minutes shows the boot handling read the changed event, not the
        // synced time.
        assertEquals((now + 3600) * 1000L - 15 * 60000L, reminderOf(REVIEW).triggerAtTime);
        ScheduledAlarm mail = alarmOf(Constant.getMessageIdKey(), mailId);
        assertEquals(back, mail.triggerAtTime);
        // The mail's alarm goes to SchedulerReceiver and fires at the saved time.
        assertEquals(SchedulerReceiver.class.getName(), shadowOf(mail.operation).getSavedIntent().getComponent().getClassName());
        // And the daily alarm that arms the reminders of the next day.
        assertNotNull(alarmOf(Constant.getExtendKey(), null));
    }

    @Test
    public void bootCompletedArmsTheRemindersOfTheComingDaysAgain() {
        // In UTC the review at 14:00 tomorrow falls on the next day, not today.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The reboot drops every alarm; the review is still tomorrow.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            alarms().cancel(alarm.operation);
        }

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm reminder = reminderOf(REVIEW);
        assertNotNull("the review's reminder is not armed again", reminder);
        // The reminder comes back at the same time it had before the reboot.
        assertEquals(start(REVIEW) * 1000L - 15 * 60000L, reminder.triggerAtTime);
    }

    // ----- helpers -----

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm whose intent carries the key (with the value, when one is given). */
    private static ScheduledAlarm alarmOf(String key, String value) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // With a null value, having the key is enough; otherwise the string extra must be
            // equal.
            if (intent.hasExtra(key) && (value == null || value.equals(intent.getStringExtra(key)))) {
                // The first match in the list of scheduled alarms is returned, and null if none
                // match.
                return alarm;
            }
        }
        return null;
    }

    private static ScheduledAlarm reminderOf(String eventId) {
        return alarmOf(Constant.getEventIdKey(), eventId);
    }

    private static int start(String eventId) {
        Realm realm = Realm.getDefaultInstance();
        // The start is read from the stored event in seconds, so the callers multiply it by 1000.
        int start = realm.where(EventRecord.class).equalTo("id", eventId).findFirst().getStart().getTimeInSeconds();
        realm.close();
        return start;
    }
}
