/*
 * Builds and refreshes the email home-screen widget: each update gives a widget a list backed by
 * EmailWidgetService, a header chosen from the accounts stored for that widget id in
 * WidgetAccountStore, and click targets that either open activities or broadcast custom actions
 * back to this provider. onReceive routes those actions, so tapping refresh shows a label,
 * rebuilds the widget and queues a folder sync, and then a background thread changes and hides the
 * label. List-item taps arrive as ACTION_OPEN_DETAIL and open a message or the home screen. Stored
 * account ids are written by the configuration activity and dropped here when a widget is deleted.
 */
package nl.branorio.checkforhotmail.module.widget.email;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.WidgetAccountStore;

public class EmailWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Drops the stored account selection of each deleted widget so no stale selection stays
        // behind for that id.
        for (final int appWidgetId : appWidgetIds) {
            WidgetAccountStore.removeAccountIds(appWidgetId);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts built by createActionIntent carry the widget id; broadcasts without one fall
        // back to INVALID_APPWIDGET_ID here.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        switch (intent.getAction()) {
            case "nl.branorio.checkforhotmail.ACTION_OPEN_DETAIL":
                // Sent by list-item taps; the row's fill-in intent has been merged into the
                // template set in onUpdate.
                handleOpenDetail(context, intent);
                break;

            case "nl.branorio.checkforhotmail.ACTION_UPDATE":
                // Rebuilds only the widget named in the broadcast.
                this.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
                break;

            case "nl.branorio.checkforhotmail.ACTION_REFRESH":
                // set the refreshing label
                final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_email);
                views.setViewVisibility(R.id.ll_refresh, View.VISIBLE);
                views.setTextViewText(R.id.tv_refresh, context.getString(R.string.text_widget_email_refreshing));
                // Shows the refreshing row and scrolls the list back to its first item before the
                // rebuild.
                views.setScrollPosition(R.id.lv_data, 0);

                // partially update
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);

                // trigger the views and sync
                this.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
                // The label animation started by onUpdate runs on fixed one-second pauses, so it
                // does not wait for this sync to finish.
                SyncDataService.queueFolderMessagesSync(context, null, null, true);

                // falls through to the default handling

            default:
                super.onReceive(context, intent);
                break;
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager,
                                          final int appWidgetId, final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Any options change, such as a resize, rebuilds that widget through onUpdate.
        this.onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        for (final int appWidgetId : appWidgetIds) {
            final Intent serviceIntent = new Intent(context, EmailWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Encoding the intent, extras included, into its data makes the intent for each widget
            // id compare unequal, because intent equality ignores extras; without it the list
            // service could hand every widget the same factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_email);

            // ListView
            views.setRemoteAdapter(R.id.lv_data, serviceIntent);
            // rl_empty is shown in place of the list while the adapter has no rows.
            views.setEmptyView(R.id.lv_data, R.id.rl_empty);

            // Actionbar
            applyAccountViews(context, appWidgetId, views);

            // Click template for the list items
            final PendingIntent onPendingIntent = createActionIntent(context, appWidgetId,
                    "nl.branorio.checkforhotmail.ACTION_OPEN_DETAIL");
            // Each row supplies a fill-in intent that is merged into this template, which already
            // names ACTION_OPEN_DETAIL and the widget id.
            views.setPendingIntentTemplate(R.id.lv_data, onPendingIntent);

            // Notify and update
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_data);
            // Asks the list service to reload its rows, then merges the new header and bindings
            // into the existing widget views.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);

            // Runs on every update, not only on refresh: after one second the refresh text becomes
            // the done label, after another the refresh row is hidden. It reuses this views
            // object, so its final full update also reapplies the adapter, header and templates.
            new Thread(() -> animateRefresh(views, context, appWidgetManager, appWidgetId)).start();

        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Only the first stored account id decides the header. The setup row replaces the action bar
     * when there is no profile, no stored ids for this widget, a profile with no accounts, or a
     * first id that is neither the unified-inbox marker nor a known account. Example: stored ids
     * [a] with account a gone gives setup; [unified_inbox_id] gives the all-accounts title.
     */
    private void applyAccountViews(final Context context, final int appWidgetId, final RemoteViews views) {
        final ArrayList<String> savedAccountIds = WidgetAccountStore.getAccountIds(appWidgetId);
        final ProfileItem user = AccountUtil.getProfile();
        if (user == null || savedAccountIds.isEmpty() ||
                (user != null && user.getAccounts().size() == 0) ||
                (!savedAccountIds.isEmpty())
                        && (AccountUtil.getAccount(savedAccountIds.get(0)) == null)
                        && !savedAccountIds.get(0).equals("unified_inbox_id")) {
            views.setViewVisibility(R.id.ll_actionbar, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_setup, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.ll_setup, createConfigIntent(context, appWidgetId));

        } else {
            views.setViewVisibility(R.id.ll_actionbar, View.VISIBLE);
            views.setViewVisibility(R.id.ll_setup, View.GONE);

            if (savedAccountIds.get(0).equals("unified_inbox_id")) {
                views.setViewVisibility(R.id.tv_email, View.GONE);
                views.setTextViewText(R.id.tv_name, context.getString(R.string.text_all_accounts));
            } else {
                // The condition above only reaches here when getAccount returned an account for
                // this id.
                final AccountItem localAccount = AccountUtil.getAccount(savedAccountIds.get(0));
                views.setViewVisibility(R.id.tv_email, View.VISIBLE);
                views.setTextViewText(R.id.tv_email, localAccount.getEmail());
                views.setTextViewText(R.id.tv_name, localAccount.getName());
            }

            // Change compose intent by selected account
            views.setOnClickPendingIntent(R.id.widget_menu_compose, createComposeIntent(context, savedAccountIds));

            if (user != null) {
                // The filter button is hidden when the profile has exactly one account.
                views.setViewVisibility(R.id.widget_menu_filter, (user.getAccounts().size() == 1) ? View.GONE : View.VISIBLE);
            }
        }

        // Configuration button
        views.setOnClickPendingIntent(R.id.widget_menu_filter, createConfigIntent(context, appWidgetId));

        // Refresh button
        views.setOnClickPendingIntent(R.id.widget_menu_refresh, createActionIntent(context, appWidgetId,
                "nl.branorio.checkforhotmail.ACTION_REFRESH"));
    }

    /**
     * Called off the main thread from onUpdate, so the sleeps block only that thread. An interrupt
     * cuts a pause short, but the label steps still run.
     */
    static void animateRefresh(final RemoteViews views, final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        try {
            Thread.sleep(1000);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        // set the refresh done label
        views.setTextViewText(R.id.tv_refresh, context.getString(R.string.text_widget_email_refreshed));
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);

        try {
            Thread.sleep(1000);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        // hide the refreshing label
        views.setViewVisibility(R.id.ll_refresh, View.GONE);
        // The first step merged into the current widget views; this one uses updateAppWidget,
        // which replaces the widget's views with this whole object.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private PendingIntent createComposeIntent(final Context context, final ArrayList<String> savedAccountIds) {
        // Build compose intent
        final Intent composeIntent = new Intent(context, ComposingActivity.class);
        final Bundle bundle = new Bundle();
        // Stored as a String, so toUri below encodes it and each selected account gets its own
        // PendingIntent despite the shared request code 0.
        bundle.putSerializable("extra_account_id", savedAccountIds.get(0));
        bundle.putBoolean("customExtras", true);
        composeIntent.putExtras(bundle);
        composeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        composeIntent.setData(Uri.parse(composeIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getActivity(context, 0, composeIntent, 0);
    }

    private PendingIntent createConfigIntent(final Context context, final int appWidgetId) {
        final Intent filterIntent = new Intent(context, WidgetEmailConfigActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // 1111 tells WidgetEmailConfigActivity it was opened from an existing widget, so it
        // refreshes widgets on save instead of returning a placement result.
        bundle.putInt("customInfo", 1111);
        filterIntent.putExtras(bundle);
        filterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        filterIntent.setData(Uri.parse(filterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getActivity(context, 0, filterIntent, 0);
    }

    private PendingIntent createActionIntent(final Context context, final int appWidgetId,
                                             final String actionIntent) {
        // Targets this provider explicitly. The encoded data keeps one PendingIntent per action
        // and widget id, and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        final Intent i = new Intent(context, EmailWidgetProvider.class);
        i.setAction(actionIntent);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void handleOpenDetail(final Context context, final Intent intent) {
        // Here customInfo is a list of account ids from the tapped row; exactly one id makes that
        // account the selected one before anything opens.
        final ArrayList<String> selectedAccounts = intent.getExtras().getStringArrayList("customInfo");
        if (selectedAccounts.size() == 1) {
            AccountUtil.selectAccount(selectedAccounts.get(0));
        }

        // A row with an account id opens that message's detail screen; any other row opens the
        // home screen.
        if (intent.getExtras().containsKey("extra_account_id")) {
            final Intent openDetailIntent = new Intent(context, MailDetailActivity.class);
            openDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Bundle bundle = new Bundle();
            bundle.putBoolean("customExtras", true);
            openDetailIntent.putExtras(bundle);
            openDetailIntent.setData(Uri.parse(openDetailIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The data was set before the row's extras are copied in, so it encodes only
            // customExtras; all of the broadcast's extras, the widget id included, then go to the
            // detail screen.
            openDetailIntent.putExtras(intent.getExtras());
            context.startActivity(openDetailIntent);
        } else {
            final Intent openHomeIntent = new Intent(context, HomeActivity.class);
            openHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openHomeIntent.setData(Uri.parse(openHomeIntent.toUri(Intent.URI_INTENT_SCHEME)));
            context.startActivity(openHomeIntent);
        }
    }
}
