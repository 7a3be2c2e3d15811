package nl.branorio.checkforhotmail.util;

import android.content.Context;

/**
 * After the calendars synced: the reminders of the coming events are set again, and the
 * widgets redraw.
 */
public class EventSyncNotifier {

    private EventSyncNotifier() {
    }

    public static void notifyChanged(Context context) {
        NotificationUtils.rescheduleReminders(context, false);
        AppWidgetUtil.updateWidgets(context);
    }
}
