package nl.branorio.checkforhotmail.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * Event reminder alarms (delivered to ReminderReceiver) and mail notifications, for the sync.
 * A reminder's alarm and notification id come from the event id, so setting a reminder again
 * replaces the earlier one.
 */
public class NotificationUtils {

    private NotificationUtils() {
    }

    static int reminderId(EventItem event) {
        return event.id == null ? 0 : event.id.hashCode() & 0x7fffffff;
    }

    private static PendingIntent reminderIntent(Context context, EventItem event, int flags) {
        int id = reminderId(event);
        Intent intent = new Intent().setClassName(context, AnalyticsUtils.REMINDER_RECEIVER)
                .putExtra(Constant.getNotificationIdKey(), id)
                .putExtra(Constant.getEventIdKey(), event.id)
                .putExtra(Constant.getReminderFlagKey(), true);
        return PendingIntent.getBroadcast(context, id, intent,
                flags | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    static void scheduleReminderAt(Context context, EventItem event, long when) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.set(AlarmManager.RTC_WAKEUP, when, reminderIntent(context, event, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /** Sets the reminder of a future event that has its reminder on. */
    public static void scheduleEventReminder(EventItem event) {
        if (!event.isReminderOn || event.start == null) {
            return;
        }
        long when = DateUtils2.toMillis(event.start.getTimeInSecond()) - event.reminderMinutesBeforeStart * 60000L;
        if (when > System.currentTimeMillis()) {
            scheduleReminderAt(ContextHolder.get(), event, when);
        }
    }

    public static void scheduleEventReminder(EventRecord record) {
        scheduleEventReminder(new EventItem(record));
    }

    public static void cancelEventReminder(EventItem event) {
        Context context = ContextHolder.get();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(reminderIntent(context, event, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /** After an event changed: its old reminder goes, a new one is set if the reminder is on. */
    public static void updateEventReminder(EventItem event) {
        cancelEventReminder(event);
        scheduleEventReminder(event);
    }

    public static void updateEventReminder(EventRecord record) {
        updateEventReminder(new EventItem(record));
    }

    /** Sets the reminders of the coming events again (RescheduleReceiver) and the daily extension. */
    public static void rescheduleReminders(Context context, boolean cancel) {
        context.sendBroadcast(new Intent().setClassName(context, AnalyticsUtils.RESCHEDULE_RECEIVER)
                .putExtra(Constant.getExtendKey(), 0));
        AnalyticsUtils.resetAllAlarms(context, cancel);
    }

    /** Removes the notification of a mail (its id is the one its schedule alarm used). */
    public static void cancelMessageNotification(MessageItem message) {
        NotificationManager manager = (NotificationManager) ContextHolder.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && message.internetMessageId != null) {
            int id = message.internetMessageId.hashCode() & 0x7fffffff;
            manager.cancel(id);
            manager.cancel(message.accountId, id);
        }
    }
}
