package nl.branorio.checkforhotmail.service.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import nl.branorio.checkforhotmail.notification.NotificationModel;
import nl.branorio.checkforhotmail.service.SyncDataService;

/**
 * Pushes that carry no newer history id (the change notifications of an Outlook account): an event
 * change syncs the account's events, any other change its folders' messages.
 */
public class PushSyncHandler {

    private PushSyncHandler() {
    }

    public static void handleNotifications(Context context, String accountId, String json) {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(json)) {
            return;
        }
        boolean events = false;
        boolean messages = false;
        for (NotificationModel notification : new Gson().fromJson(json, NotificationModel[].class)) {
            if (notification.dataType != null && notification.dataType.toLowerCase().contains("event")) {
                events = true;
            } else {
                messages = true;
            }
        }
        if (events) {
            SyncDataService.syncEvents(context, accountId, true);
        }
        if (messages) {
            SyncDataService.queueFolderMessagesSync(context, accountId, null, false);
        }
    }
}
