package nl.branorio.checkforhotmail.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The app's notification channel (Android O and later) and dismissing notifications.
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
}
