/*
 * Hosts a calendar screen that shows events in one of four view modes (day, week, month or list),
 * each in its own fragment inside a single container. The presenter holds the mode. switchView
 * sets it, swaps the fragment and rewrites the toolbar title and subtitle, and the mode is saved
 * as an enum ordinal when the activity is recreated. Calendar selection results, successful
 * returns from other screens and an update-UI broadcast all lead to refreshEvents, which finds the
 * fragment for the current mode and tells it to reload. A launch extra holding a month-view date
 * opens month mode and passes that extra to the fragment and the title until another mode is
 * chosen.
 */
package nl.branorio.checkforhotmail.module.event.eventview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.module.event.create.CreateEventActivity;
import nl.branorio.checkforhotmail.module.event.eventview.day.fragment.DayEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.list.ListEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.month.fragment.MonthEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.week.fragment.WeekEventFragment;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.ThemeUtils;

/**
 * Shows calendar events in day, week, month or list view.
 */
public class EventViewActivity extends BaseActivity<EventViewPresenter>
        implements PopupMenu.OnMenuItemClickListener,
        ActionCallback<Object, ActionResultItem>,
        EventViewContract.View<EventViewPresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.titleActionBar)
    TextView titleActionBar;
    @BindView(R.id.subtitleActionBar)
    TextView subtitleActionBar;
    @BindView(R.id.fragmentEventContainer)
    FrameLayout mContainer;

    /**
     * Builds the broadcast that handleBroadcast in this class answers with refreshEvents. The
     * action string and the type 202 must both match what handleBroadcast checks, or this screen
     * does not refresh.
     */
    public static Intent createUpdateUiIntent() {
        Intent intent = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        intent.putExtra("broadcase_action", "com.alphamailapps.connectmailforoutlook.update.ui");
        intent.putExtra("broad_cast_extra_type", 202);
        return intent;
    }

    public static void start(BaseActivity activity) {
        activity.start(EventViewActivity.class);
    }

    /**
     * The flag stored here is read back by onBackPressed: true makes back open the home screen
     * instead of the default back behaviour.
     */
    public static void startBackToHome(BaseActivity baseActivity, boolean isBackToHome) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BACK_TO_HOME", isBackToHome);
        baseActivity.start(EventViewActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_event);
        Log.i("EventViewActivity", presenter == null ? "null" : "presenter initial");
        // Restores the mode before setupToolbar, because setupToolbar calls switchView with
        // presenter.getViewMode(). The value is the ordinal written by onSaveInstanceState, so
        // reordering the CalendarViewMode constants would restore a different mode.
        if(savedInstanceState!=null && savedInstanceState.containsKey("key_mode_view")){
            int index = savedInstanceState.getInt("key_mode_view");
            presenter.setViewMode(CalendarLayoutUtils.CalendarViewMode.values()[index]);
        }
        setupToolbar();
        presenter.init(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as the ordinal, which onCreate maps back through values().
        outState.putInt("key_mode_view",presenter.getViewMode().ordinal());
        super.onSaveInstanceState(outState);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }
        // A launch carrying extra_time_month_view forces month mode and passes all extras on, so
        // the month fragment and the title can use that date. Any other launch shows the
        // presenter's current mode.
        if(getIntent().getExtras()!=null){
            if (getIntent().getExtras().containsKey("extra_time_month_view")){
                switchView(CalendarLayoutUtils.CalendarViewMode.MONTH, getIntent().getExtras());
            }else{
                switchView(presenter.getViewMode(), null);
            }
        }else {
            switchView(presenter.getViewMode(), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.actionAdd:
                // 51001 is one of the request codes onActivityResult handles, so a successful
                // create refreshes the current view with isAddOrDelete true.
                CreateEventActivity.start(this, null, 51001);
                return true;
            case R.id.actionFilter:
                presenter.onFilterClick();
                return true;
            case R.id.actionRefresh:
                presenter.onRefreshClick();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only an extra that is present and true sends the user to the home screen; otherwise the
        // normal back handling runs.
        if(getIntent()!=null && getIntent().hasExtra("KEY_BACK_TO_HOME") && getIntent().getBooleanExtra("KEY_BACK_TO_HOME", false)){
            HomeActivity.start(this);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Request code 6100 must match the case in onAction, where the chosen entries are applied;
     * this activity is passed as the callback that receives that result.
     */
    @Override
    public void showCalendarSelector(List<CalendarSelectorAdapter.CalendarEntry> calendarEntries) {
        // display dialog
        AnalyticsUtils.showCalendarDialog(this, 6100, calendarEntries,
                null, null, this, false);
    }

    @Override
    public void showViewModeMenu(View anchor,CalendarLayoutUtils.CalendarViewMode viewMode) {
        PopupMenu popupMenu = AnalyticsUtils.createPopupMenu(this, anchor,
                R.menu.menu_view_event, true, this);
        Menu menu = popupMenu.getMenu();
        // Every mode item first gets the unchecked radio icon, then checkViewModeItem swaps in the
        // checked icon for the current mode, so only one item appears selected.
        Drawable radioOffIcon = ThemeUtils.getThemeDrawable(this, R.attr.ic_radio);
        menu.findItem(R.id.viewDay).setIcon(radioOffIcon);
        menu.findItem(R.id.viewWeek).setIcon(radioOffIcon);
        menu.findItem(R.id.viewMonth).setIcon(radioOffIcon);
        menu.findItem(R.id.viewList).setIcon(radioOffIcon);
        checkViewModeItem(menu, viewMode);
        popupMenu.show();
    }

    /**
     * Marks only the item for the given mode; the other items keep whatever icon they already had,
     * which is why the caller resets them first.
     */
    private void checkViewModeItem(Menu menu,
                                        CalendarLayoutUtils.CalendarViewMode viewMode) {
        Drawable radioOnIcon = ThemeUtils.getThemeDrawable(EventViewActivity.this,
                R.attr.ic_radio_check);
        switch (viewMode){
            case LIST:
                menu.findItem(R.id.viewList).setIcon(radioOnIcon);
                break;
            case DAY:
                menu.findItem(R.id.viewDay).setIcon(radioOnIcon);
                break;
            case WEEK:
                menu.findItem(R.id.viewWeek).setIcon(radioOnIcon);
                break;
            case MONTH:
                menu.findItem(R.id.viewMonth).setIcon(radioOnIcon);
                break;
            default:break;
        }
    }

    @Override
    protected void injectDependencies() {
        // Builds the component with this activity as the view given to the module and injects this
        // activity's fields.
        EventViewComponent.builder()
                .appComponent(getAppComponent())
                .eventViewModule(new EventViewModule(this))
                .build().inject(this);
    }

    public List<String> getCalendarNames() {
        return presenter.getCalendarNames();
    }

    @Override
    public void onAction(int action, ActionResultItem actionResult, Object shareData, Dialog dialog) {
        switch (action){
            // Only the calendar selector result changes state. The result is cast to the entry
            // list, names and entries go to the presenter, each entry's selected flag is saved by
            // id, and the visible view is refreshed without the add/delete flag. The dialog is
            // dismissed for every action code.
            case 6100:{
                List<CalendarSelectorAdapter.CalendarEntry> calendarEntries =
                        (List<CalendarSelectorAdapter.CalendarEntry>) actionResult.result;
                presenter.setCalendarNames(AnalyticsUtils.toNames(calendarEntries));
                presenter.setCalendarEntries(calendarEntries);
                // save calendar selection
                for (CalendarSelectorAdapter.CalendarEntry entry : calendarEntries) {
                    CalendarLayoutUtils.saveCalendarSelection(entry.id, entry.selected);
                }
                refreshEvents(false);
                break;
            }
            default:break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void scrollToToday(CalendarLayoutUtils.CalendarViewMode mode) {
        // Only the first fragment of the type for the requested mode is moved to today; if no such
        // fragment is attached, nothing happens. Day uses goToToday, month uses
        // scrollToCurrentPage and the others use scrollToToday.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        switch (mode){
            case DAY:
                for(Fragment fragment : fragments){
                    if(fragment instanceof DayEventFragment){
                        ((DayEventFragment) fragment).goToToday();
                        break;
                    }
                }
                break;
            case WEEK:
                for(Fragment fragment : fragments){
                    if(fragment instanceof WeekEventFragment){
                        ((WeekEventFragment) fragment).scrollToToday();
                        break;
                    }
                }
                break;
            case MONTH:
                for(Fragment fragment : fragments){
                    if(fragment instanceof MonthEventFragment){
                        ((MonthEventFragment) fragment).scrollToCurrentPage();
                        break;
                    }
                }
                break;
            case LIST:
                for(Fragment fragment : fragments){
                    if(fragment instanceof ListEventFragment){
                        ((ListEventFragment) fragment).scrollToToday();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Refreshes only the fragment belonging to the presenter's current mode, stopping at the first
     * match. isAddOrDelete is true after a successful return from another screen and false after a
     * calendar selection or an update broadcast. List mode ignores the flag and just reloads.
     */
    private void refreshEvents(boolean isAddOrDelete){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        CalendarLayoutUtils.CalendarViewMode viewMode = presenter.getViewMode();
        switch (viewMode){
            case DAY:
                for(Fragment fragment : fragments){
                    if(fragment instanceof DayEventFragment){
                        ((DayEventFragment) fragment).refreshFragments(isAddOrDelete);
                        break;
                    }
                }
                break;
            case WEEK:
                for(Fragment fragment : fragments){
                    if(fragment instanceof WeekEventFragment){
                        ((WeekEventFragment) fragment).refreshFragments(isAddOrDelete);
                        break;
                    }
                }
                break;
            case MONTH:
                for(Fragment fragment : fragments){
                    if(fragment instanceof MonthEventFragment){
                        ((MonthEventFragment) fragment).updateFragments(isAddOrDelete);
                        break;
                    }
                }
                break;
            case LIST:
                for(Fragment fragment : fragments){
                    if(fragment instanceof ListEventFragment){
                        ((ListEventFragment) fragment).reload();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Updates the first month fragment found, whatever the current mode, always with isAddOrDelete
     * false.
     */
    public void resetMonthFragment() {
        for(Fragment fragment : getSupportFragmentManager().getFragments()){
            if(fragment instanceof MonthEventFragment){
                ((MonthEventFragment) fragment).updateFragments(false);
                break;
            }
        }
    }

    public boolean isAdVisible() {
        // INVISIBLE counts as visible here; only GONE gives false.
        return moPubView.getVisibility() != View.GONE;
    }

    @Override
    public void onCancel(int requestCode, ActionResultItem actionResultItem, Object dialogData, Dialog dialog) {
        // No request code has special cancel handling, so cancelling only dismisses the dialog.
        switch (requestCode){
            default:break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.viewList:
                switchView(CalendarLayoutUtils.CalendarViewMode.LIST, null);
                break;
            case R.id.viewDay:
                switchView(CalendarLayoutUtils.CalendarViewMode.DAY, null);
                break;
            case R.id.viewWeek:
                switchView(CalendarLayoutUtils.CalendarViewMode.WEEK, null);
                break;
            case R.id.viewMonth:
                // Month is the only choice that passes the intent extras on, so a month date still
                // in the launch intent is reused; switchView removes that date as soon as any
                // other mode is chosen.
                switchView(CalendarLayoutUtils.CalendarViewMode.MONTH, getIntent().getExtras());
                break;
            // Any other item falls back to list mode, and returning true marks every click as
            // handled.
            default:switchView(CalendarLayoutUtils.CalendarViewMode.LIST, null);break;
        }
        return true;
    }

    private void switchView(CalendarLayoutUtils.CalendarViewMode viewMode, Bundle bundle){
        // Leaving month mode drops the launch date, so a later switch back to month does not reuse
        // it.
        if(viewMode != CalendarLayoutUtils.CalendarViewMode.MONTH){
            if(getIntent().hasExtra("extra_time_month_view")){
                getIntent().removeExtra("extra_time_month_view");
            }
        }
        // The presenter's mode is set first, so refreshEvents and onSaveInstanceState see the new
        // mode while the fragment and toolbar text are being updated.
        presenter.setViewMode(viewMode);
        showViewFragment(viewMode, bundle);
        updateTitle(viewMode, bundle);
        updateSubtitle(viewMode);
    }

    public void updateTitle(CalendarLayoutUtils.CalendarViewMode viewMode, Bundle bundle){
        // The title starts as today in the date pattern, and day and list keep that. Week and
        // month show a month-pattern title. switchView always gives week a null bundle, so week
        // uses today's day code, while month uses extra_time_month_view when the bundle holds it.
        String title = "";
        Calendar calendarStart = Calendar.getInstance();
        title = DateUtils2.formatDate(calendarStart.getTime(), DateUtils2.getDatePattern(this));
        switch (viewMode){
            case DAY:
                title = DateUtils2.formatDate(calendarStart.getTime(), DateUtils2.getDatePattern(this));
                break;
            case WEEK:
            case MONTH:
                int month = DateUtils2.toDayCode(calendarStart.getTimeInMillis());
                int specialDate = (bundle != null && bundle.containsKey("extra_time_month_view"))
                        ? bundle.getInt("extra_time_month_view")
                        : month;
                title = DateUtils2.formatDate(specialDate, DateUtils2.getMonthPattern(this));
                break;
            case LIST:
                title = DateUtils2.formatDate(calendarStart.getTime(), DateUtils2.getDatePattern(this));

                break;
            default:break;
        }
        titleActionBar.setText(title);
    }

    /**
     * Writes directly to the custom toolbar TextView rather than to the action bar's own title.
     */
    public void setTitle(String title){
        titleActionBar.setText(title);
    }

    public void updateSubtitle(CalendarLayoutUtils.CalendarViewMode viewMode){
        // List is the starting value, so any mode without a case shows the list label.
        int titleActionbar = R.string.view_event_list;
        switch (viewMode){
            case DAY:
                titleActionbar = R.string.view_event_day;
                break;
            case WEEK:
                titleActionbar = R.string.view_event_week;
                break;
            case MONTH:
                titleActionbar = R.string.view_event_month;
                break;
            case LIST:
                titleActionbar = R.string.view_event_list;
                break;
            default:break;
        }
        subtitleActionBar.setText(titleActionbar);
    }

    public void showViewFragment(CalendarLayoutUtils.CalendarViewMode viewMode, Bundle bundle){
        MvpFragment mvpFragment = null;
        String mTag = "";
        switch (viewMode){
            case DAY:
                mvpFragment = DayEventFragment.newInstance(null);
                mTag = ((DayEventFragment) mvpFragment).getFragmentTag();
                break;
            case WEEK:
                mvpFragment = WeekEventFragment.newInstance(null);
                mTag = ((WeekEventFragment) mvpFragment).getFragmentTag();
                break;
            case MONTH:
                mvpFragment = MonthEventFragment.newInstance(bundle);
                mTag = ((MonthEventFragment) mvpFragment).getFragmentTag();
                break;
            case LIST:
                mvpFragment = ListEventFragment.newInstance(null);
                mTag = ((ListEventFragment) mvpFragment).getFragmentTag();
                break;
            default:break;
        }
        FragmentManager fm = getSupportFragmentManager();
        // If a fragment with the new mode's tag is already attached, that fragment is kept and the
        // new instance is dropped. So reselecting the current mode, or recreating with a restored
        // fragment, does not replace it, and the bundle is not applied. commit is asynchronous, so
        // getFragments may not list the new fragment right away.
        if (null == fm.findFragmentByTag(mTag)) {
            fm.beginTransaction().replace(R.id.fragmentEventContainer, mvpFragment, mTag).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All six request codes are handled the same way. A RESULT_OK return means events may have
        // been added or removed, so the current view refreshes with isAddOrDelete true; other
        // result codes do nothing.
        switch (requestCode){
            case 11001:
            case 21001:
            case 31001:
            case 31002:
            case 41001:
            case 51001: {
                if (resultCode == Activity.RESULT_OK) {
                    refreshEvents(true);
                }
                break;
            }
            default:break;
        }
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Other actions go to the base class. The update-UI action is consumed here even when its
        // type is not 202, and in that case nothing refreshes.
        switch (intent.getStringExtra("broadcase_action")){
            case "com.alphamailapps.connectmailforoutlook.update.ui":
                if(intent.getIntExtra("broad_cast_extra_type", -1)== 202){
                    Log.e("Broadcast", "Update UI Events");
                    refreshEvents(false);
                }
                break;
            default:super.handleBroadcast(intent);
        }
    }

    @Override
    public void showTimeZoneChangeDialog(DialogInterface.OnClickListener clickListener) {
        // OK has no listener and only closes the dialog; the caller's listener runs only for the
        // never-show-again button.
        new AlertDialog.Builder(this).setMessage(R.string.notify_on_time_zone_change)
                .setPositiveButton(R.string.text_ok,null)
                .setNegativeButton(R.string.text_never_show_again,clickListener).show();
    }

    /**
     * The generated binding attaches this through a debouncing listener, so a quick repeat tap on
     * the action bar area is ignored.
     */
    @OnClick(R.id.rlActionBar)
    public void onClickChangeView(View view){
        presenter.onChangeViewClick(view);
    }
}
