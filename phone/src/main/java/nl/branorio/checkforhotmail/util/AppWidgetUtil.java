package nl.branorio.checkforhotmail.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import io.realm.Realm;
import me.leolin.shortcutbadger.ShortcutBadger;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.widget.event.week.EventWidgetWeekProvider;

/**
 * Refreshes the home screen: the mail widgets and the launcher badge of unread mails.
 */
public class AppWidgetUtil {

    /** The mail widget's provider (named: it opens the home screen). */
    static final String EMAIL_WIDGET_PROVIDER = "nl.branorio.checkforhotmail.module.widget.email.EmailWidgetProvider";

    private AppWidgetUtil() {
    }

    /** Asks every placed mail widget to redraw itself, and the event widgets to reload their rows. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        // The event widgets reload the week's events.
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, EventWidgetWeekProvider.class)),
                com.alphamailapps.connectmailforoutlook.R.id.lv_data);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), EMAIL_WIDGET_PROVIDER));
        if (ids == null || ids.length == 0) {
            return;
        }
        Intent intent = new Intent().setClassName(context, EMAIL_WIDGET_PROVIDER)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    public static void update(Context context) {
        updateWidgets(context);
    }

    /**
     * The launcher badge shows the number of unread mails, where the settings' "show unread icon"
     * is on; with it off the badge is cleared.
     */
    public static void updateBadge(Context context) {
        if (!PreferenceUtils.getBoolean("key_show_unread_icon", true)) {
            ShortcutBadger.removeCount(context);
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            long unread = realm.where(MessageEntity.class).equalTo("isRead", false).count();
            ShortcutBadger.applyCount(context, (int) unread);
        } finally {
            realm.close();
        }
    }
}
