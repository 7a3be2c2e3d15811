/*
 * Turns an event reminder alarm into a phone notification and a wearable notification. buildExtras
 * packs the notification id, event id and start flag, which onReceive reads back under the same
 * keys. onReceive loads the event from Realm and removes it from the scheduled-events map kept in
 * preferences. It notifies only when the event's calendar is both enabled and visible and its
 * account still exists. When the start flag is set, the notification may carry a snooze action
 * that routes back to NotificationActionReceiver with type 3.
 */
package nl.branorio.checkforhotmail.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;

import io.realm.Realm;

import java.util.Calendar;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.ScheduledItem;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.wear.WearServiceNotification;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Its keys must match the ones onReceive checks. The start flag chooses the subtitle and
     * whether a snooze action can be offered.
     */
    public static final Bundle buildExtras(EventItem eventItem, int notificationId, boolean start) {
        Bundle extras = new Bundle();
        extras.putInt(Constant.getNotificationIdKey(), notificationId);
        extras.putString(Constant.getEventIdKey(), eventItem.id);
        extras.putBoolean(Constant.getReminderFlagKey(), start);
        return extras;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("alarm remind", Constant.getTimeFormatter().format(Calendar.getInstance().getTimeInMillis()).toUpperCase());

        // The event id and notification id extras are both required; the start flag defaults to
        // false when absent.
        if (intent != null && intent.hasExtra(Constant.getEventIdKey()) && intent.hasExtra(Constant.getNotificationIdKey())) {
            int notificationId = intent.getIntExtra(Constant.getNotificationIdKey(), 0);
            boolean start = intent.getBooleanExtra(Constant.getReminderFlagKey(), false);
            String eventId = intent.getStringExtra(Constant.getEventIdKey());

            Realm realm = Realm.getDefaultInstance();
            EventRecord eventRecord = realm.where(EventRecord.class).equalTo("id", eventId).findFirst();
            // An event deleted since its alarm was set ends handling quietly, and its
            // scheduled-map entry is left untouched.
            if (eventRecord == null) {
                realm.close();
                return;
            }
            // The EventItem is built before Realm is closed, because a managed Realm object can no
            // longer be read once its Realm is closed.
            EventItem eventItem = new EventItem(eventRecord);
            realm.close();

            ScheduledItem scheduledItem = PreferenceUtils.getObject(Constant.getScheduledEventsKey(), "", ScheduledItem.class);
            // The map is looked up by iCalUId when the event has one and by id otherwise; a
            // matching entry is removed and the map is saved back.
            String eventKey = TextUtils.isEmpty(eventItem.iCalUId) ? eventItem.id : eventItem.iCalUId;
            if (scheduledItem != null && scheduledItem.getScheduledMap().get(eventKey) != null) {
                scheduledItem.getScheduledMap().remove(eventKey);
                PreferenceUtils.saveObject(Constant.getScheduledEventsKey(), scheduledItem);
            }

            boolean enable = AccountUtil.isCalendarEnabled(eventItem.calendarId);
            boolean visible = CalendarLayoutUtils.isCalendarVisible(eventItem.calendarId);

            if (enable && visible) {
                AccountItem accountItem = AccountUtil.getAccount(eventItem.accountId);
                if (accountItem != null) {
                    String title = eventItem.subject;
                    // With the start flag set, the subtitle is the event's formatted start time;
                    // otherwise it is the notify_event_start string.
                    String subTitle = start ? DateUtils2.formatEventTime(context, eventItem.start.getTimeInSecond(), true) :
                            EventColors.getString(R.string.notify_event_start);
                    String accountName = accountItem.getEmail();

                    Bundle extras = new Bundle();
                    extras.putString("key_event_id", eventItem.id);
                    // snooze is only offered when a snoozed reminder still comes before the event starts
                    long now = Calendar.getInstance().getTimeInMillis() + Constant.SNOOZE_DURATION + 30 * 1000;
                    if (!start || DateUtils2.millisToDateTruncated(now).after(DateUtils2.secondsToDate(eventItem.start.getTimeInSecond()))) {
                        AnalyticsUtils.showNotification(context, notificationId, extras, title, subTitle, accountName, EventDetailActivity.class);
                        // The last argument is false here and true in the snooze branch, telling
                        // the wearable side whether a snooze action is attached.
                        WearServiceNotification.sendEventNotification(context, notificationId, eventItem, subTitle, false);
                    } else if (start) {
                        PendingIntent snoozeIntent = createSnoozeIntent(context, eventItem, notificationId);
                        NotificationCompat.Builder mBuilder =
                                AnalyticsUtils.buildNotification(context, notificationId, title, subTitle, accountName,
                                        extras, EventDetailActivity.class);
                        mBuilder.addAction(R.drawable.ic_schedule_navi_gray, context.getString(R.string.text_snooze_remind), snoozeIntent);

                        AnalyticsUtils.showNotification(context, notificationId, mBuilder.build());
                        WearServiceNotification.sendEventNotification(context, notificationId, eventItem, subTitle, true);
                    }
                }
            } else {
                Log.e("Notification", "Ignore " + eventItem.accountId);
            }
        }
    }

    private static PendingIntent createSnoozeIntent(Context context, EventItem eventItem, int notificationId) {
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.putExtra("notification_type", 3);
        intent.putExtra("notification_account", eventItem.accountId);
        intent.putExtra("event_id", eventItem.id);
        intent.putExtra("notification_Id", notificationId);

        // Extras do not count when PendingIntents are matched. With the fixed request code 1 and
        // FLAG_CANCEL_CURRENT, each new snooze intent cancels any earlier one built here.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
