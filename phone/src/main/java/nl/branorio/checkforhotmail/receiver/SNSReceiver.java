/*
 * Receives push payloads whose value extra holds a JSON array of notification entries. Entries
 * carrying an email address are checked against the cached history id, and each address with newer
 * history is synced through EmailSyncService. When no address qualifies, the raw JSON and the
 * accountId extra go to PushSyncHandler instead. An empty or missing payload does nothing.
 */
package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.branorio.checkforhotmail.notification.NotificationModel;
import nl.branorio.checkforhotmail.service.push.EmailSyncService;
import nl.branorio.checkforhotmail.service.push.PushSyncHandler;
import nl.branorio.checkforhotmail.sync.HistoryIdCache;
import nl.branorio.checkforhotmail.util.AccountUtil;

public class SNSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String jsonData = intent.getStringExtra("value");
        NotificationModel[] notifications;
        if (TextUtils.isEmpty(jsonData)) {
            notifications = new NotificationModel[0];
        } else {
            Gson gson = new Gson();
            notifications = gson.fromJson(jsonData, NotificationModel[].class);
        }

        Log.e("SNSReceiver", "Notifications count " + notifications.length);

        if (notifications.length > 0) {
            Set<String> accounts = collectNewEmailAddresses(notifications);
            // This branch also runs when entries carry addresses but none of them has newer
            // history.
            if (accounts.isEmpty()) {
                PushSyncHandler.handleNotifications(context, intent.getStringExtra("accountId"), jsonData);
            } else {
                for (String account : accounts) {
                    EmailSyncService.syncEmail(context, account);
                }
            }
        }
    }

    // addresses whose notified history id is newer than the stored one
    private Set<String> collectNewEmailAddresses(NotificationModel[] notifications) {
        Set<String> accounts = new HashSet<>();
        Map<String, Long> addressHistoryId = new HashMap<>();
        for (NotificationModel notification : notifications) {
            if (!notification.hasEmailAddress()) continue;
            // Each address is judged once; later entries for an address already chosen are
            // skipped.
            if (!accounts.contains(notification.emailAddress)) {
                // The cache is tried first with the address and then with the id of the account
                // that owns that address.
                Long historyId = HistoryIdCache.getHistoryId(notification.emailAddress);
                if (historyId == null) {
                    historyId = HistoryIdCache.getHistoryId(AccountUtil.getAccountByEmail(notification.emailAddress).getId());
                    addressHistoryId.put(notification.emailAddress, historyId);
                }

                // Example: with a stored id of 100, an entry with historyId 100 is skipped and one
                // with 101 is selected. When no stored id is found, the address is selected
                // without parsing historyId.
                if (historyId != null && Long.parseLong(notification.historyId) <= historyId) continue;

                accounts.add(notification.emailAddress);
            }
        }
        return accounts;
    }
}
