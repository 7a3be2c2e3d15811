/*
 * Relays mail, event and plain push notifications between the phone and a paired watch through the
 * Wearable data layer. Phone code starts this service with the static helpers, which pack a
 * numeric type, a notification id and a serializable item or strings into the intent.
 * onStartCommand sends intents that carry an action to the dismiss handler and all others, by
 * type, to builders. Each builder turns the payload into a DataMap with an action key, JSON data
 * and an account id, and hands it to WearDataSender. In the other direction, onMessageReceived
 * answers a dismiss from the watch by cancelling the phone notification and echoing the dismiss
 * back. Several keys serve both as intent extra names and as DataMap keys.
 */
package nl.branorio.checkforhotmail.module.wear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;

import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.receiver.NotificationActionReceiver;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.HtmlUtils;

public class WearServiceNotification extends WearableListenerService {
    /**
     * Intent extra that selects the handler in handleNotificationType; its values are the TYPE_
     * constants below.
     */
    private static final String EXTRA_DATA_TYPE = "type";
    private static final String EXTRA_NOTIFICATION_ID = "notification_id";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_DATA_STRING_TITLE = "title";
    private static final String EXTRA_DATA_STRING_CONTENT = "content";
    private static final String EXTRA_DATA_STRING_TICKER = "ticker";
    private static final String EXTRA_DATA_BOOLEAN_NOTIFICATION = "extra_data_boolean_notification";
    private static final String EXTRA_DATA_BACKGROUND_ID = "accountId";
    private static final String KEY_ACTION = "action";
    private static final String KEY_DATA = "data";
    /**
     * Used both as the action of the delete intent built in showPushNotification and as the action
     * value sent in sendDismissToWear.
     */
    private static final String ACTION_DISMISS = "com.alphamailapps.connectmailforoutlook.app.DISMISS";
    /**
     * Action expected in messages that arrive through onMessageReceived.
     */
    private static final String ACTION_WEAR_DISMISS = "com.alphamailapps.connectmailforoutlook.wear.DISMISS";

    /**
     * Values for EXTRA_DATA_TYPE. Any other value matches no case and is ignored, as is -1 when
     * the extra is missing.
     */
    private static final int TYPE_PUSH = 1001;
    private static final int TYPE_EVENT = 1002;
    private static final int TYPE_MESSAGE = 1003;
    private static final int TYPE_PUSH_TO_WEAR = 1004;

    /**
     * Starts this service with an event item. The ticker travels under the content key, and
     * sendReminderToWear forwards it as the content string.
     */
    public static void sendEventNotification(Context context, int notificationId, EventItem eventItem, String ticker,
                                             boolean isEventNotification) {
        Intent i = new Intent(context, WearServiceNotification.class);
        i.putExtra(EXTRA_DATA_TYPE, TYPE_EVENT);
        i.putExtra(EXTRA_DATA, eventItem);
        i.putExtra(EXTRA_DATA_STRING_CONTENT, ticker);
        i.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        i.putExtra(EXTRA_DATA_BOOLEAN_NOTIFICATION, isEventNotification);
        context.startService(i);
    }

    /**
     * Starts this service with a message item plus title, content and ticker strings, which
     * schedulePushNotification copies into the payload.
     */
    public static void sendMessageNotification(Context context, int notificationId, String title, String contentText,
                                               String ticker, MessageItem item) {
        Intent i = new Intent(context, WearServiceNotification.class);
        i.putExtra(EXTRA_DATA_TYPE, TYPE_MESSAGE);
        i.putExtra(EXTRA_DATA_STRING_TITLE, title);
        i.putExtra(EXTRA_DATA, item);
        i.putExtra(EXTRA_DATA_STRING_CONTENT, contentText);
        i.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        i.putExtra(EXTRA_DATA_STRING_TICKER, ticker);
        context.startService(i);
    }

    /**
     * Only builds the intent and starts nothing, so the caller decides when and how it is
     * delivered. When it runs, the message is sent on and the phone notification with tag
     * "Message" and this id is cancelled.
     */
    public static Intent createMessageIntent(Context context, int notificationId, MessageItem message) {
        Intent i = new Intent(context, WearServiceNotification.class);
        i.putExtra(EXTRA_DATA_TYPE, TYPE_PUSH_TO_WEAR);
        i.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        i.putExtra(EXTRA_DATA, message);
        return i;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // An action takes priority, so an intent with both an action and a type extra is treated
        // as a dismiss. A null intent, which Android can pass to a restarted service, is skipped.
        if (intent != null) {
            if (intent.getAction() != null) {
                handleDismissAction(intent);
            } else if (intent.hasExtra(EXTRA_DATA_TYPE)) {
                handleNotificationType(intent);
            }
        }
        return super.onStartCommand(intent, flags, startid);
    }

    private void handleDismissAction(Intent intent) {
        String action = intent.getAction();
        // Only ACTION_DISMISS is handled; any other action falls through without effect.
        switch (action) {
            case ACTION_DISMISS:
                // A missing type extra reads as 0 and takes the default branch, which only
                // forwards the dismiss.
                int type = intent.getIntExtra("type", 0);
                switch (type) {
                    // For this type the "clazz" extra names which detail screen to reopen, and the
                    // "data" bundle becomes that screen's extras. NEW_TASK is added because the
                    // activity is started from a service context. The dismiss is still forwarded
                    // afterwards.
                    case 11:
                        if (intent.getStringExtra("clazz").equals(EventDetailActivity.class.getName())) {
                            Intent i = new Intent(getBaseContext(), EventDetailActivity.class);
                            i.putExtras(intent.getBundleExtra("data"));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getBaseContext().startActivity(i);
                        } else if (intent.getStringExtra("clazz").equals(MailDetailActivity.class.getName())) {
                            Intent i = new Intent(getBaseContext(), MailDetailActivity.class);
                            i.putExtras(intent.getBundleExtra("data"));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getBaseContext().startActivity(i);
                        }
                        sendDismissToWear(intent.getIntExtra("notification_id", 0));
                        break;
                    default:
                        sendDismissToWear(intent.getIntExtra("notification_id", 0));
                        break;
                }
                break;
        }
    }

    private void handleNotificationType(Intent intent) {
        int type = intent.getIntExtra(EXTRA_DATA_TYPE, -1);
        switch (type) {
            case TYPE_PUSH:
                showPushNotification(intent);
                break;
            case TYPE_EVENT:
                sendReminderToWear(intent);
                break;
            case TYPE_MESSAGE:
                schedulePushNotification(intent);
                break;
            case TYPE_PUSH_TO_WEAR:
                sendMessageToWear(intent);
                // Cancelling matches both tag and id, so this removes only a notification posted
                // with the "Message" tag and this id. A missing id extra reads as 0.
                NotificationManagerCompat manager = NotificationManagerCompat.from(getBaseContext());
                manager.cancel("Message", intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
                break;
        }
    }

    /**
     * The dismiss payload holds just the dismiss action and the notification id.
     */
    private void sendDismissToWear(int notificationId) {
        DataMap dataMap = new DataMap();
        dataMap.putString(KEY_ACTION, ACTION_DISMISS);
        dataMap.putInt(EXTRA_NOTIFICATION_ID, notificationId);

        new WearDataSender(WearServiceNotification.this, dataMap).send();
    }

    private void sendMessageToWear(Intent intent) {
        DataMap dataMap = new DataMap();

        // Reuses the JSON from messageToJson, so the fields match those of a scheduled push; only
        // the action string differs.
        dataMap.putString(KEY_ACTION, "com.alphamailapps.connectmailforoutlook.action_view_detail_on_wear");
        MessageItem item = (MessageItem) intent.getSerializableExtra(EXTRA_DATA);
        dataMap.putString(KEY_DATA, messageToJson(item));
        // The account id travels beside the JSON under the "accountId" key, which is the string
        // EXTRA_DATA_BACKGROUND_ID holds.
        dataMap.putString(EXTRA_DATA_BACKGROUND_ID, item.accountId);

        new WearDataSender(WearServiceNotification.this, dataMap).send();
    }

    private void schedulePushNotification(Intent intent) {
        DataMap dataMap = new DataMap();
        dataMap.putString(KEY_ACTION, "action_push_notification_schedule");
        // Copies the strings from sendMessageNotification unchanged; a missing id extra becomes 0.
        dataMap.putInt(EXTRA_NOTIFICATION_ID, intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
        dataMap.putString(EXTRA_DATA_STRING_TITLE, intent.getStringExtra(EXTRA_DATA_STRING_TITLE));
        dataMap.putString(EXTRA_DATA_STRING_CONTENT, intent.getStringExtra(EXTRA_DATA_STRING_CONTENT));
        dataMap.putString(EXTRA_DATA_STRING_TICKER, intent.getStringExtra(EXTRA_DATA_STRING_TICKER));
        MessageItem item = (MessageItem) intent.getSerializableExtra(EXTRA_DATA);
        dataMap.putString(KEY_DATA, messageToJson(item));
        dataMap.putString(EXTRA_DATA_BACKGROUND_ID, item.accountId);

        new WearDataSender(WearServiceNotification.this, dataMap).send();
    }

    private void sendReminderToWear(Intent intent) {
        DataMap dataMap = new DataMap();
        dataMap.putString(KEY_ACTION, "action_push_notification_reminder");
        dataMap.putInt(EXTRA_NOTIFICATION_ID, intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
        // The event extra is expected from sendEventNotification, since its fields are read
        // directly.
        EventItem item = (EventItem) intent.getSerializableExtra(EXTRA_DATA);
        dataMap.putString(KEY_DATA, eventToJson(item));
        dataMap.putString(EXTRA_DATA_BACKGROUND_ID, item.accountId);
        dataMap.putString(EXTRA_DATA_STRING_CONTENT, intent.getStringExtra(EXTRA_DATA_STRING_CONTENT));
        // Defaults to false when the caller's intent lacks the flag.
        dataMap.putBoolean(EXTRA_DATA_BOOLEAN_NOTIFICATION, intent.getBooleanExtra(EXTRA_DATA_BOOLEAN_NOTIFICATION, false));
        new WearDataSender(WearServiceNotification.this, dataMap).send();
    }

    private String messageToJson(MessageItem message) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", message.id);
        jsonObject.addProperty("subject", message.subject);
        jsonObject.addProperty("bodyPreview", message.bodyPreview);
        // Sent inverted: a message with isRead true goes out with isUnread false.
        jsonObject.addProperty("isUnread", !message.isRead);
        jsonObject.addProperty("sender", message.sender.getName());
        jsonObject.addProperty("receivedTime", message.receivedDateTime);
        // A null attachment list counts as zero attachments.
        jsonObject.addProperty("attachmentsCount", message.attachments != null ? message.attachments.size() : 0);
        // The receiver value is worked out from a MessageEntity wrapped around the item, not from
        // the item itself.
        jsonObject.addProperty("receiver", EventColors.receiverOf(new MessageEntity(message)));
        Gson gson = new Gson();
        return gson.toJson(jsonObject);
    }

    private String eventToJson(EventItem event) {
        // The calendar colour is resolved first and stored as an int under colorCalendar.
        int calendarColor = EventColors.toColorInt(EventColors.calendarColorOf(event, null));
        JsonObject jsonObject = new JsonObject();
        // hasEvent and isHeader are fixed, so every serialized event is a non-header entry that
        // carries an event.
        jsonObject.addProperty("hasEvent", true);
        jsonObject.addProperty("isHeader", false);
        jsonObject.addProperty("colorCalendar", calendarColor);
        jsonObject.addProperty("id", event.id);
        // Start and end are sent in seconds and the reminder offset in minutes, under names that
        // state those units.
        jsonObject.addProperty("timeStartInSecond", event.start.getTimeInSecond());
        jsonObject.addProperty("timeEndInSecond", event.end.getTimeInSecond());
        jsonObject.addProperty("headId", event.headId);
        jsonObject.addProperty("isAllDay", event.isAllDay);
        jsonObject.addProperty("subject", event.subject);
        jsonObject.addProperty("isReminderOn", event.isReminderOn);
        jsonObject.addProperty("timeReminderInMinute", event.reminderMinutesBeforeStart);
        // The HTML body is converted to plain text; a missing body gives an empty description.
        jsonObject.addProperty("description", event.body != null ? HtmlUtils.toPlainText(event.body.content) : "");
        JsonArray attendees = new JsonArray();
        // Only each attendee's email address goes into the array, in list order; all other
        // attendee fields are left out.
        for (AttendeeItem attendee : event.attendees) {
            attendees.add(attendee.emailAddress.address);
        }
        jsonObject.add("attendees", attendees);

        Gson gson = new Gson();
        return gson.toJson(jsonObject);
    }

    private void showPushNotification(Intent intent) {
        String title = intent.getStringExtra(EXTRA_DATA_STRING_TITLE);
        String content = intent.getStringExtra(EXTRA_DATA_STRING_CONTENT);
        // Ids come from a counter kept in preferences. With nothing stored, the default -1 gives
        // 0, and a stored 4 gives 5. The new value is saved before use, so the next push gets the
        // next id.
        int id = PreferenceUtils.getInt("key_store_notification_id", -1) + 1;
        PreferenceUtils.saveInt("key_store_notification_id", id);

        Intent i = new Intent(ACTION_DISMISS);
        i.putExtra(EXTRA_NOTIFICATION_ID, id);
        // The id doubles as the request code, so each notification gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras if a code repeats. The intent carries no type
        // extra, so if it reaches onStartCommand, handleDismissAction takes its default branch and
        // forwards the dismiss.
        PendingIntent deleteIntent = PendingIntent.getService(this, id,
                i, PendingIntent.FLAG_UPDATE_CURRENT);

        // setLocalOnly keeps this notification from being bridged to other devices, so the watch
        // gets it only through the DataMap sent below.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_gray)
                .setContentTitle(title)
                .setContentText(content)
                .setLocalOnly(true)
                .setDeleteIntent(deleteIntent)
                .build();

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(id, notification);

        DataMap dataMap = new DataMap();
        dataMap.putString(KEY_ACTION, "action_push_notification");
        dataMap.putInt(EXTRA_NOTIFICATION_ID, id);
        dataMap.putString(EXTRA_DATA_STRING_TITLE, title);
        dataMap.putString(EXTRA_DATA_STRING_CONTENT, content);
        // For plain pushes the account id key is present but empty.
        dataMap.putString(EXTRA_DATA_BACKGROUND_ID, "");

        new WearDataSender(WearServiceNotification.this, dataMap).send();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        // Data item changes are only logged: no action is handled, and the keys and values of each
        // changed item are written to the log.
        Log.e("Service", "onDataChanged " + dataEvents.getCount());
        for (DataEvent event : dataEvents) {
            Log.e("Item", event.getType() + " " + event.getDataItem());
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                String action = dataMap.getString(KEY_ACTION);
                action = action != null ? action : "";
                // no action needs handling here
                switch (action) {
                    default:
                        break;
                }

                Set<String> dataSet = dataMap.keySet();
                for (String key : dataSet) {
                    Log.e("Item", key + " " + dataMap.get(key));
                }
            }
        }
        // Released once every event has been read; its items must not be used after this.
        dataEvents.release();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The message bytes are decoded as a DataMap, so the sender must serialize one. Only
        // ACTION_WEAR_DISMISS is handled.
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
        String action = dataMap.getString(KEY_ACTION);

        switch (action) {
            case ACTION_WEAR_DISMISS:
                int notificationId = dataMap.getInt(EXTRA_NOTIFICATION_ID);

                NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                // Cancelled without a tag, so this removes only an untagged phone notification
                // with this id, such as those posted by showPushNotification.
                manager.cancel(notificationId);

                // Echoes the dismiss back through the data layer after the local cancel.
                sendDismissToWear(notificationId);

                // When type is 10, a broadcast also goes to NotificationActionReceiver with the
                // "extra_data_event_account_id" and "extra_data_event_id" values from the message
                // and the id under "notification_Id". Other types stop after the dismiss.
                int type = dataMap.getInt("type");
                switch (type) {
                    case 10:
                        Intent i = new Intent(this, NotificationActionReceiver.class);
                        i.putExtra("notification_type", 3);
                        i.putExtra("notification_account", dataMap.getString("extra_data_event_account_id"));
                        i.putExtra("event_id", dataMap.getString("extra_data_event_id"));
                        i.putExtra("notification_Id", notificationId);
                        sendBroadcast(i);
                        break;
                }
                break;
        }
    }
}
