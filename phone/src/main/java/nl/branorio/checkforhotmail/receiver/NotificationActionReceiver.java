/*
 * Handles taps on notification action buttons; each intent carries an action type, an account id
 * and a notification id. Types 1 and 2 dismiss a mail notification and move its message to the
 * Trash folder offline: a pending move is recorded in Realm and a sync is queued so the server
 * catches up. Type 3 comes from the snooze button ReminderReceiver builds; it dismisses an event
 * reminder and schedules it again later. Each helper opens the default Realm and closes it on
 * every path before returning.
 */
package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Calendar;

import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.notification.NotificationHelper;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the type and the account extras must be present. A missing notification id falls
        // back to -1, and any type other than 1, 2 or 3 does nothing.
        if (intent != null && intent.hasExtra("notification_type") && intent.hasExtra("notification_account")) {
            String accountId = intent.getStringExtra("notification_account");
            int type = intent.getIntExtra("notification_type", -1);
            int notificationId = intent.getIntExtra("notification_Id", -1);

            Log.e("Action", accountId + " " + type);

            String messageId;
            switch (type) {
                case 1:
                case 2:
                    // The notification is dismissed even when no message id is attached, so it
                    // disappears whether or not a move happens.
                    NotificationHelper.dismissNotification(context, accountId, notificationId);
                    messageId = intent.getStringExtra("message_id");
                    if (!TextUtils.isEmpty(messageId)) {
                        moveMessageToTrash(context, messageId);
                    }
                    break;
                case 3:
                    // snooze action of an event reminder
                    String eventId = intent.getStringExtra("event_id");
                    if (!TextUtils.isEmpty(eventId)) {
                        NotificationHelper.dismissNotification(context, notificationId);
                        snoozeEvent(eventId);
                    }
                    break;
            }
        }


    }

    /**
     * Finds the message by its local id. It then either creates a pending move from the message's
     * current folder to Trash, or retargets an existing pending move for the same server message
     * id, so repeated taps keep one record per message.
     */
    private void moveMessageToTrash(Context context, String messageId) {
        Realm realm = Realm.getDefaultInstance();
        MessageEntity messageEntity = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        if (messageEntity != null) {
            AccountItem accountItem = AccountUtil.getAccount(messageEntity.getAccountId());
            if (accountItem != null) {
                FolderItem toFolder = accountItem.getFolderByName(OutlookFolder.Trash.name);
                PendingMoveOperation pendingMove = realm.where(PendingMoveOperation.class).equalTo("messageId", messageEntity.getMessageId()).findFirst();
                realm.beginTransaction();
                if (pendingMove == null) {
                    pendingMove = new PendingMoveOperation(messageEntity.getAccountId(), messageEntity.getMessageId(), null, messageEntity.getParentFolderId(), toFolder.id);
                } else {
                    pendingMove.update(null, toFolder.id);
                }
                realm.copyToRealmOrUpdate(pendingMove);
                // The stored folder changes in the same transaction, so the message shows in Trash
                // locally before the server sync runs.
                messageEntity.setParentFolderId(toFolder.id);
                messageEntity.setWellKnownName(toFolder.wellKnownName);
                realm.commitTransaction();

                // Realm is closed before the sync is queued; the sync receives the local message
                // id, not the server one.
                realm.close();
                SyncDataService.queueActionsSync(context, Arrays.asList(messageId));
            } else {
                realm.close();
            }
        } else {
            realm.close();
        }
    }

    private void snoozeEvent(String eventId) {
        Realm realm = Realm.getDefaultInstance();
        EventRecord eventRecord = realm.where(EventRecord.class).equalTo("id", eventId).findFirst();
        if (eventRecord == null) {
            realm.close();
        } else {
            Calendar today = Calendar.getInstance();
            // remind again in ten minutes
            long delay = Constant.SNOOZE_DURATION;
            // The new reminder time is the current time plus the snooze duration, converted to a
            // Date for the event scheduler.
            AnalyticsUtils.scheduleEventAt(DateUtils2.millisToDate(today.getTimeInMillis() + delay), eventRecord);
            realm.close();
        }
    }
}
