/*
 * Handles a scheduled message alarm by showing a notification titled with the text_over_due
 * string. buildMessageExtras packs the internet message id and two candidate notification ids,
 * which onReceive reads back. onReceive clears the message from the scheduled-messages map in
 * preferences and loads it from Realm. It then builds the title and text and posts them on the
 * phone and the wearable before passing the message to ScheduleService. A message missing from
 * Realm, or whose account is gone, gets no notification, but its map entry is still removed.
 */
package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;

import io.realm.Realm;

import java.util.Calendar;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.ScheduledItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.wear.WearServiceNotification;
import nl.branorio.checkforhotmail.service.schedule.ScheduleService;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class SchedulerReceiver extends BroadcastReceiver {

    /**
     * altId takes the place of notificationId at display time when the key_show_related_email
     * preference is off.
     */
    public static final Bundle buildMessageExtras(MessageItem messageItem, int notificationId, int altId) {
        Bundle extras = new Bundle();
        extras.putString(Constant.getMessageIdKey(), messageItem.internetMessageId);
        extras.putInt(Constant.getSchedulerIdKey(), notificationId);
        extras.putInt(Constant.getSchedulerAltIdKey(), altId);
        return extras;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("alarm scheduled", Constant.getTimeFormatter().format(Calendar.getInstance().getTimeInMillis()).toUpperCase());
        if (intent != null && intent.hasExtra(Constant.getMessageIdKey()) && intent.hasExtra(Constant.getSchedulerIdKey())) {

            int notificationId = intent.getIntExtra(Constant.getSchedulerIdKey(), 0);
            int altId = intent.getIntExtra(Constant.getSchedulerAltIdKey(), 0);
            String messageId = intent.getStringExtra(Constant.getMessageIdKey());

            ScheduledItem scheduledItem = PreferenceUtils.getObject(Constant.getScheduledMessagesKey(), "", ScheduledItem.class);
            // The entry is removed before the Realm lookup, so it is cleared even when the message
            // no longer exists.
            if (scheduledItem != null && scheduledItem.getScheduledMap().get(messageId) != null) {
                scheduledItem.getScheduledMap().remove(messageId);
                PreferenceUtils.saveObject(Constant.getScheduledMessagesKey(), scheduledItem);
            }

            Realm realm = Realm.getDefaultInstance();
            MessageEntity messageEntity = realm.where(MessageEntity.class).equalTo("internetMessageId", messageId).findFirst();
            if (messageEntity == null) {
                realm.close();
            } else {
                // The item is built before Realm is closed, because managed entities cannot be
                // read after their Realm is closed.
                MessageItem messageItem = new MessageItem(messageEntity, true, false);
                realm.close();
                AccountItem accountItem = AccountUtil.getAccount(messageItem.accountId);
                if (accountItem != null) {
                    String from = messageItem.sender.getName();
                    // for own sent messages show the recipients instead of the sender
                    if (TextUtils.equals(accountItem.getEmail(), messageItem.sender.address)) {
                        // Example: three recipients give the first recipient's name plus ", +2",
                        // and one recipient gives just the name. With no recipients the name part
                        // is empty.
                        String more = messageItem.toRecipients.size() == 1 ? "" : ", +" + (messageItem.toRecipients.size() - 1);
                        from = !messageItem.toRecipients.isEmpty() ?
                                messageItem.toRecipients.get(0).getName() + more : "";
                    }
                    String title = EventColors.getString(R.string.text_over_due) + " " + from;
                    String subTitle = messageItem.subject + "\n\n" + messageItem.bodyPreview;
                    String accountName = accountItem.getEmail();
                    Bundle extras = new Bundle();
                    extras.putString("extra_account_id", messageItem.accountId);
                    extras.putString("extra_folder_id", messageItem.parentFolderId);
                    // The folder type extra is added only when the folder id contains the
                    // upper-cased Inbox name; other folders carry just the folder id.
                    if (messageItem.parentFolderId.contains(OutlookFolder.Inbox.name.toUpperCase())) {
                        extras.putInt("extra_folder_type", OutlookFolder.Inbox.ordinal());
                    }
                    extras.putString("extra_conversation_id", messageItem.conversationId);
                    extras.putInt("extra_view_mode", OutlookField.ViewDetailMode.NOTIF);

                    // The preference defaults to true, which keeps the scheduler id. Turning it
                    // off switches to altId, which changes which posted notification this one
                    // replaces.
                    if (!PreferenceUtils.getBoolean("key_show_related_email", true)) notificationId = altId;

                    AnalyticsUtils.showNotification(context, notificationId, extras, title, subTitle, accountName, MailDetailActivity.class);
                    WearServiceNotification.sendMessageNotification(context, notificationId, title, subTitle, accountName, messageItem);
                    // Reached only when the account exists, and after both the phone and wearable
                    // notifications have been posted.
                    ScheduleService.scheduleMessage(context, messageItem);
                }
            }
        }
    }


}
