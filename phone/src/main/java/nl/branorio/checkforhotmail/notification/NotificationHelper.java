package nl.branorio.checkforhotmail.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.wear.WearServiceNotification;
import nl.branorio.checkforhotmail.receiver.BadgeUpdateReceiver;
import nl.branorio.checkforhotmail.receiver.NotificationActionReceiver;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.utils.DateUtils;

/**
 * The app's notification channel (Android O and later), the new-mail notifications, and
 * dismissing notifications.
 */
public class NotificationHelper {

    public static String channelId = "amos_mail";
    private static final String CHANNEL_NAME = "Mail";

    private NotificationHelper() {
    }

    /** Makes sure the channel exists before the builder's notification is posted. */
    public static void setChannel(NotificationCompat.Builder builder, NotificationManager manager, String channelId) {
        createChannel(manager, channelId);
    }

    public static void apply(NotificationCompat.Builder builder, NotificationManager manager, String channelId) {
        setChannel(builder, manager, channelId);
    }

    public static void createChannel(NotificationManager manager, String channelId) {
        if (Build.VERSION.SDK_INT >= 26 && manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** Removes the notification of an account (posted with or without the account as tag). */
    public static void dismissNotification(Context context, String account, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
            if (account != null) {
                manager.cancel(account, id);
            }
        }
    }

    public static void dismiss(Context context, String account, int id) {
        dismissNotification(context, account, id);
    }

    public static void cancelNotification(Context context, String account, int id) {
        dismissNotification(context, account, id);
    }

    public static void dismissNotification(Context context, int id) {
        dismissNotification(context, null, id);
    }

    /**
     * One notification per new unread inbox mail that a sync stored, unless notifications are off
     * for the app ("key_notification") or the account, or it is do-not-disturb time. Its id comes
     * from the internet message id, as NotificationUtils.cancelMessageNotification expects. Tapping
     * it opens the mail's conversation; its Delete button moves the mail to Trash
     * (NotificationActionReceiver type 1). The watch gets it too, under the same id
     * (WearServiceNotification). The launcher badge is refreshed after (BadgeUpdateReceiver).
     */
    public static void notifyNewMessages(Context context, AccountItem account, List<MessageEntity> messages) {
        FolderItem inbox = account.getInboxFolder();
        if (messages.isEmpty() || inbox == null || !PreferenceUtils.getBoolean("key_notification", true)
                || !AccountUtil.isEmailNotifyEnabled(account.getId()) || isQuietTime()) {
            return;
        }
        for (MessageEntity message : messages) {
            if (message.isRead() || message.getFolderId() == null || !message.getFolderId().contains(inbox.id)) {
                continue;
            }
            String key = message.getInternetMessageId() != null ? message.getInternetMessageId() : message.getId();
            int id = key.hashCode() & 0x7fffffff;
            Bundle extras = new MailDetailActivity.Arguments()
                    .setAccountId(account.getId())
                    .setFolder(inbox.id, OutlookFolder.Inbox.ordinal())
                    .setConversationId(message.getConversationId())
                    .setMessageId(message.getId())
                    .setViewMode(OutlookField.ViewDetailMode.NOTIF)
                    .toBundle();
            String content = message.getSubject() + "\n\n" + message.getBodyPreview();
            NotificationCompat.Builder builder = AnalyticsUtils.buildNotification(context, id, message.getSenderName(),
                    content, account.getEmail(), extras, MailDetailActivity.class);
            Intent delete = new Intent(context, NotificationActionReceiver.class)
                    .putExtra("notification_type", 1)
                    .putExtra("notification_account", account.getId())
                    .putExtra("notification_Id", id)
                    .putExtra("message_id", message.getId());
            builder.addAction(R.drawable.ic_garbage, context.getString(R.string.text_delete),
                    PendingIntent.getBroadcast(context, id, delete, PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
            AnalyticsUtils.showNotification(context, id, builder.build());
            WearServiceNotification.sendMessageNotification(context, id, message.getSenderName(), content,
                    account.getEmail(), new MessageItem(message, true, false));
        }
        context.sendBroadcast(new Intent(context, BadgeUpdateReceiver.class));
    }

    /**
     * Whether do-not-disturb is on and now is in its window ("key_disturb_time_from"/"_to",
     * minutes of the day), by the rule the watch applies too (DateUtils.isNowInWindow).
     */
    private static boolean isQuietTime() {
        return PreferenceUtils.getBoolean("key_disturb_on_off", false)
                && DateUtils.isNowInWindow(PreferenceUtils.getInt("key_disturb_time_from", 1380),
                PreferenceUtils.getInt("key_disturb_time_to", 420));
    }
}
