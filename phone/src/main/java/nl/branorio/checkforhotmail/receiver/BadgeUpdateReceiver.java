/*
 * Refreshes the app widget badge through AppWidgetUtil whenever a broadcast arrives with a
 * non-null intent; the intent's contents are ignored.
 */
package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.branorio.checkforhotmail.util.AppWidgetUtil;

public class BadgeUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            AppWidgetUtil.updateBadge(context);
        }
    }
}
