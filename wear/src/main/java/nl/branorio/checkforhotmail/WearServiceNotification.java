/*
 * Shows watch notifications for pushed mail, calendar reminders and scheduled items, and handles
 * taps on them. onMessageReceived routes each DataMap message by its "action". Each push handler
 * first loads the notification settings through GetConfigNotificationAction, then builds a
 * local-only notification. Its delete intent and action buttons are PendingIntents that send the
 * "wear.DISMISS" action back to this service. onStartCommand receives those intents, opens the
 * mail or event detail screen or passes the event on, and in every branch sends a DISMISS message
 * with the notification id through SendMessageNotification.
 */
package nl.branorio.checkforhotmail;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import nl.branorio.checkforhotmail.data.ConfigNotification;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.data.EventItem;
import nl.branorio.checkforhotmail.module.email.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.utils.GetConfigNotificationAction;
import nl.branorio.checkforhotmail.utils.DateUtils;
import nl.branorio.checkforhotmail.utils.SendMessageNotification;

public class WearServiceNotification extends WearableListenerService {
    /**
     * Values of the "type" extra in the DISMISS intents built below, telling onStartCommand which
     * button was tapped. An intent with no type reads as 0 and falls to the plain dismiss.
     */
    private static final int TYPE_SNOOZE_EVENT = 10001;
    private static final int TYPE_VIEW_EMAIL = 10002;
    private static final int TYPE_VIEW_EVENT = 10003;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action skip the handling and go straight to the superclass.
        if (intent != null && intent.getAction() != null) {
            handleIntentAction(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntentAction(Intent intent) {
        String action = intent.getAction();
        // Only the "wear.DISMISS" action is handled; any other action does nothing here.
        switch (action) {
            case "com.alphamailapps.connectmailforoutlook.wear.DISMISS": {
                // A missing notification id reads as 0, and a missing type reads as 0, which takes
                // the default branch.
                int notificationId = intent.getIntExtra("notification_id", 0);
                int type = intent.getIntExtra("type", 0);

                switch (type) {
                    case TYPE_SNOOZE_EVENT: {
                        String eventID = intent.getStringExtra("extra_data_event_id");
                        String eventAccountID = intent.getStringExtra("extra_data_event_account_id");
                        sentDismissActionWithReminderEvent(notificationId, eventID, eventAccountID);
                        break;
                    }
                    case TYPE_VIEW_EMAIL: {
                        // The EmailItem comes back as the Serializable extra that
                        // getPendingIntentDismissAndEmailContent stored. It is passed on with the
                        // account id under the same extra keys handleViewEmailDetailOnWear uses.
                        EmailItem emailItem = (EmailItem) intent.getSerializableExtra("data");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_account_id", intent.getStringExtra("accountId"));
                        bundle.putSerializable("extra_data_email", emailItem);

                        Intent intentContent = new Intent(getBaseContext(), MailDetailActivity.class);
                        // NEW_TASK is set because the activity is started from a service context,
                        // not from an activity.
                        intentContent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentContent.putExtras(bundle);
                        getBaseContext().startActivity(intentContent);
                        // After the screen opens, the DISMISS message still goes out, so the
                        // notification id is reported in this branch as in the others.
                        sentDismissAction(notificationId);

                        break;
                    }
                    case TYPE_VIEW_EVENT: {
                        // The EventItem was put in as a Serializable by
                        // handlePushNotificationReminder. Unlike the mail branch, no account id is
                        // passed to EventDetailActivity.
                        EventItem eventItem = (EventItem) intent.getSerializableExtra("data");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_data_event", eventItem);
                        Intent intentEvent = new Intent(this, EventDetailActivity.class);
                        intentEvent.putExtras(bundle);
                        intentEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentEvent);
                        sentDismissAction(notificationId);
                        break;
                    }
                    default: {
                        sentDismissAction(notificationId);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds the same DISMISS message as sentDismissAction but adds "type" 10 (not the local code
     * 10001), plus the event id and account id read from the snooze intent.
     */
    private void sentDismissActionWithReminderEvent(int notificationId, String eventID, String accountID) {
        DataMap dataMap = new DataMap();
        dataMap.putString("action", "com.alphamailapps.connectmailforoutlook.wear.DISMISS");
        dataMap.putInt("type", 10);
        dataMap.putInt("notification_id", notificationId);
        dataMap.putString("extra_data_event_id", eventID);
        dataMap.putString("extra_data_event_account_id", accountID);

        new SendMessageNotification(this, dataMap).execute();
    }

    /**
     * Sends only the action and the notification id; the map is handed to SendMessageNotification
     * and started with execute().
     */
    private void sentDismissAction(int notificationId) {
        DataMap dataMap = new DataMap();
        dataMap.putString("action", "com.alphamailapps.connectmailforoutlook.wear.DISMISS");
        dataMap.putInt("notification_id", notificationId);
        new SendMessageNotification(this, dataMap).execute();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Data items are not acted on here. Each changed item's keys and values are only logged,
        // with a missing "action" read as an empty string, and the buffer is released after the
        // loop.
        super.onDataChanged(dataEvents);

        Log.e("Service", "onDataChanged " + dataEvents.getCount());
        for (DataEvent event : dataEvents) {
            Log.e("Item", event.getType() + " " + event.getDataItem());

            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                DataMapItem map = DataMapItem.fromDataItem(item);
                DataMap data = map.getDataMap();

                String action = data.getString("action");
                if (action == null) {
                    action = "";
                }

                switch (action) {
                    default: {
                        Set<String> keys = data.keySet();
                        for (String key : keys) {
                            Log.e("Item", key + " " + data.get(key));
                        }
                    }
                }
            }
        }

        dataEvents.release();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        byte[] bytes = messageEvent.getData();
        DataMap map = DataMap.fromByteArray(bytes);

        // The message payload is a serialized DataMap whose "action" picks the handler; an action
        // matching no case does nothing.
        String action = map.getString("action");
        switch (action) {
            case "action_push_notification": {
                handlePushNotification(map);
                break;
            }
            case "action_push_notification_reminder": {
                handlePushNotificationReminder(map);
                break;
            }
            case "action_push_notification_schedule": {
                handlePushNotificationSchedule(map);
                break;
            }
            case "com.alphamailapps.connectmailforoutlook.action_view_detail_on_wear": {
                handleViewEmailDetailOnWear(map);
                break;
            }
            // The "app.DISMISS" message, distinct from the "wear.DISMISS" intents this service
            // builds, cancels the watch notification with that id; a missing id reads as 0.
            case "com.alphamailapps.connectmailforoutlook.app.DISMISS":
                int id = map.getInt("notification_id");
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                notificationManagerCompat.cancel(id);
                break;
        }
    }

    /**
     * Decodes the "data" JSON into an EmailItem with Gson and opens MailDetailActivity at once,
     * without posting a notification.
     */
    private void handleViewEmailDetailOnWear(DataMap map) {
        Type type = new TypeToken<EmailItem>() {}.getType();
        EmailItem emailItem = new Gson().fromJson(map.getString("data"), type);

        Intent intent = new Intent(getBaseContext(), MailDetailActivity.class);
        intent.putExtra("extra_account_id", map.getString("accountId"));
        intent.putExtra("extra_data_email", emailItem);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The notification is built only once the settings arrive in onResult. No hasNotification
     * check is made here, so it is shown whenever the message comes, with the sound, vibration and
     * light settings still applied.
     */
    private void handlePushNotificationSchedule(final DataMap map) {
        new GetConfigNotificationAction(this) {
            @Override
            protected void onResult(ConfigNotification item) {
                String title = map.getString("title");
                String content = map.getString("content");
                String ticker = map.getString("ticker");
                // The same notification_id posts the notification and derives its intents' request
                // codes, so a later message with that id replaces both.
                int notificationId = map.getInt("notification_id");

                PendingIntent pendingIntentDismiss = getPendingIntentDismiss(notificationId);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.mipmap.ic_launcher)
                        .setSubText(ticker)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLocalOnly(true)
                        .setDeleteIntent(pendingIntentDismiss);

                // The view-detail button carries the "data" JSON decoded as an EmailItem, and a
                // tap on it opens mail detail through TYPE_VIEW_EMAIL.
                PendingIntent pendingIntentContent = getPendingIntentDismissAndEmailContent(notificationId, map);
                notification.addAction(R.drawable.btn_email, getBaseContext().getString(R.string.text_view_detail), pendingIntentContent);
                configNotification(item, notification);

                Notification noti = notification.build();
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getBaseContext());
                notificationManagerCompat.notify(notificationId, noti);
            }
        }.execute();
    }

    /**
     * Shows a calendar reminder. "data" holds the event as JSON, whose subject becomes the title
     * and whose address becomes the subtext. Like the schedule handler, it skips hasNotification.
     */
    private void handlePushNotificationReminder(final DataMap map) {
        new GetConfigNotificationAction(this) {
            @Override
            protected void onResult(ConfigNotification item) {
                String jsonDataEvent = map.getString("data");
                Type type = new TypeToken<EventItem>() {}.getType();
                EventItem eventItem = new Gson().fromJson(jsonDataEvent, type);

                String title = eventItem.subject;
                String content = map.getString("content");
                String accountId = map.getString("accountId");
                int notificationId = map.getInt("notification_id");

                PendingIntent pendingIntentDismiss = getPendingIntentDismiss(notificationId);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(getBaseContext())
                        .setSubText(eventItem.address)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLocalOnly(true)
                        .setDeleteIntent(pendingIntentDismiss);

                // A tap on view-detail sends a DISMISS intent with TYPE_VIEW_EVENT, carrying the
                // EventItem as a Serializable extra.
                Intent intentContent = new Intent("com.alphamailapps.connectmailforoutlook.wear.DISMISS");
                intentContent.putExtra("type", TYPE_VIEW_EVENT);
                intentContent.putExtra("notification_id", notificationId);
                intentContent.putExtra("data", eventItem);

                // Request code notificationId * 3 is the content slot, the delete intent uses * 3
                // + 1 and snooze uses * 3 + 2; for example, id 7 gives 21, 22 and 23. Because the
                // codes differ, FLAG_UPDATE_CURRENT cannot overwrite one button's extras with
                // another's.
                PendingIntent pendingIntentContent = PendingIntent.getService(getBaseContext(), notificationId * 3, intentContent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.addAction(R.drawable.btn_calendar, getString(R.string.text_view_detail), pendingIntentContent);

                // The snooze button is added only when the message sets
                // "extra_data_boolean_notification"; a missing key reads as false.
                boolean showButtonSnooze = map.getBoolean("extra_data_boolean_notification");
                if (showButtonSnooze) {
                    PendingIntent pendingIntentRemindLater = getPendingIntentDismissAndReminderEvent(eventItem, notificationId, accountId);
                    notification.addAction(R.drawable.ic_snooze_white, getBaseContext().getString(R.string.text_snooze_remind), pendingIntentRemindLater);
                }
                configNotification(item, notification);

                Notification noti = notification.build();
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getBaseContext());
                notificationManagerCompat.notify(notificationId, noti);
            }
        }.execute();
    }

    private void handlePushNotification(final DataMap map) {
        new GetConfigNotificationAction(this) {
            @Override
            protected void onResult(ConfigNotification item) {
                // Only this mail push passes through hasNotification. When it returns false, no
                // notification is posted and the message is dropped.
                if (hasNotification(item, map)) {
                    String title = map.getString("title");
                    String content = map.getString("content");
                    int notificationId = map.getInt("notification_id");

                    PendingIntent pendingIntentDismiss = getPendingIntentDismiss(notificationId);
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setLocalOnly(true)
                            .setDeleteIntent(pendingIntentDismiss);

                    configNotification(item, notification);
                    Notification noti = notification.build();
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getBaseContext());
                    notificationManagerCompat.notify(notificationId, noti);
                }
            }
        }.execute();
    }

    /**
     * Applies the alert settings to the builder: the default notification sound, a vibrate pattern
     * of 1000 ms wait then 1000 ms on, and a blue light 1000 ms on and 1000 ms off.
     */
    private void configNotification(ConfigNotification item, NotificationCompat.Builder notification) {
        if (item.alertNotify.isSound) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.setSound(defaultSoundUri);
        }
        if (item.alertNotify.isVibration) {
            notification.setVibrate(new long[] {1000, 1000});
        }
        if (item.alertNotify.isLed) {
            notification.setLights(Color.BLUE, 1000, 1000);
        }
    }

    /**
     * Checks run in order: notifications must be on, an account id (when given) must appear in the
     * account list, and the do-not-disturb window (when on) must not contain now. A message with
     * an empty or missing account id skips the account check.
     */
    private boolean hasNotification(ConfigNotification item, DataMap map) {
        if (!item.hasNotify) {
            return false;
        }

        String accountId = map.getString("accountId");
        if (!TextUtils.isEmpty(accountId) && !accountIsNotify(item.accountNotify, accountId)) {
            return false;
        }

        // Suppress notifications inside the do-not-disturb period (minutes of the day)
        if (item.disturb.isOn && DateUtils.isNowInWindow(item.disturb.timeFrom, item.disturb.timeTo)) {
            return false;
        }

        return true;
    }

    /**
     * Linear search comparing account ids with equals, so the match is exact and case-sensitive;
     * an empty list means no account matches.
     */
    private boolean accountIsNotify(List<ConfigNotification.AccountNotify> accountNotify, String accountId) {
        for (ConfigNotification.AccountNotify item : accountNotify) {
            if (item.accountId.equals(accountId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The snooze intent carries the event id and account id that onStartCommand hands to
     * sentDismissActionWithReminderEvent.
     */
    private PendingIntent getPendingIntentDismissAndReminderEvent(EventItem eventItem, int notificationId, String accountId) {
        Intent intentSnooze = new Intent("com.alphamailapps.connectmailforoutlook.wear.DISMISS");
        intentSnooze.putExtra("notification_id", notificationId);
        intentSnooze.putExtra("type", TYPE_SNOOZE_EVENT);
        intentSnooze.putExtra("extra_data_event_id", eventItem.id);
        intentSnooze.putExtra("extra_data_event_account_id", accountId);
        return PendingIntent.getService(getBaseContext(), notificationId * 3 + 2, intentSnooze, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Serves as the delete intent of every notification. It has no type, so onStartCommand takes
     * the default branch and only sends the dismiss message.
     */
    private PendingIntent getPendingIntentDismiss(int notificationId) {
        Intent intent = new Intent("com.alphamailapps.connectmailforoutlook.wear.DISMISS");
        intent.putExtra("notification_id", notificationId);
        return PendingIntent.getService(getBaseContext(), notificationId * 3 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Decodes the pushed "data" JSON once, when the notification is built, and stores the
     * EmailItem as an extra; the tap reads it back from the intent rather than from the message.
     */
    private PendingIntent getPendingIntentDismissAndEmailContent(int notificationId, DataMap map) {
        Intent intentContent = new Intent("com.alphamailapps.connectmailforoutlook.wear.DISMISS");
        intentContent.putExtra("type", TYPE_VIEW_EMAIL);
        intentContent.putExtra("notification_id", notificationId);

        Type type = new TypeToken<EmailItem>() {}.getType();
        EmailItem emailItem = new Gson().fromJson(map.getString("data"), type);
        intentContent.putExtra("data", emailItem);
        intentContent.putExtra("accountId", map.getString("accountId"));

        return PendingIntent.getService(getBaseContext(), notificationId * 3, intentContent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
