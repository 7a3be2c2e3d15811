package nl.branorio.checkforhotmail.module.widget.event.week;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.alphamailapps.connectmailforoutlook.R;

/**
 * The week event widget: a list whose rows EventWidgetWeekService gives, the week's events of
 * the calendars chosen for the widget.
 */
public class EventWidgetWeekProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // One service intent per widget; the widget id in its data keeps the widgets' factories apart.
            Intent serviceIntent = new Intent(context, EventWidgetWeekService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_event_week);
            views.setRemoteAdapter(R.id.lv_data, serviceIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_data);
        }
    }
}
