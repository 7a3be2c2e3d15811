package nl.branorio.checkforhotmail.module.widget.event;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.ConfigWidgetEventAdapter;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.module.widget.event.week.EventWidgetWeekProvider;
import nl.branorio.checkforhotmail.util.AccountUtil;

/**
 * Chooses the calendars an event widget shows: every account with its calendars, checked as the
 * widget has them. Saving stores the checked ones for the widget id and draws the widget.
 */
public class WidgetEventConfigActivity extends AppCompatActivity {

    /**
     * Comes from the launching intent and is used both as the preference key suffix and as the
     * only widget that gets redrawn.
     */
    private int appWidgetId;
    private final ConfigWidgetEventAdapter adapter = new ConfigWidgetEventAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_activity_config);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.widget_config_event);
        setSupportActionBar(toolbar);

        // The placement is cancelled unless the choice is saved.
        setResult(RESULT_CANCELED);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // For a new widget nothing is stored, so this returns every calendar id and all boxes
        // start checked. It never returns null.
        List<String> checkedIds = BaseEventWidgetService.getCalendarIds(appWidgetId);
        List<AccountCalendarSelection> accounts = new ArrayList<>();
        ProfileItem profile = AccountUtil.getProfile();
        // Without a profile the list stays empty. Saving then stores an empty choice, which shows
        // no calendars.
        if (profile != null) {
            for (AccountItem account : profile.getAccounts()) {
                accounts.add(new AccountCalendarSelection(account, checkedIds));
            }
        }
        adapter.addAllItems(accounts);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_widget_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.actionSave) {
            return super.onOptionsItemSelected(item);
        }
        List<String> calendarIds = new ArrayList<>();
        // Collects the checked flags from the adapter's items, account by account, keeping each
        // account's calendar order.
        for (AccountCalendarSelection account : adapter.getItems()) {
            for (AccountCalendarSelection.CalendarSelection calendar : account.calendars) {
                if (calendar.checked) {
                    calendarIds.add(calendar.calendar.id);
                }
            }
        }
        // The choice is written before the redraw below, so the stored ids are already in
        // preferences when the provider runs.
        BaseEventWidgetService.saveCalendarIds(appWidgetId, calendarIds);
        // Calls onUpdate directly on a new provider instance for this widget id only, so the
        // widget is drawn at once.
        new EventWidgetWeekProvider().onUpdate(this, AppWidgetManager.getInstance(this), new int[]{appWidgetId});

        // RESULT_OK together with the widget id confirms the placement. Leaving any other way
        // keeps the RESULT_CANCELED set in onCreate.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
        return true;
    }
}
