/*
 * Shows one month page of a calendar pager as a six-week grid with day headers, day numbers and
 * event bars laid out per week row. onViewReady reads the arguments and the parent's month list,
 * gives the month time to the presenter and asks it to load events; the presenter answers through
 * showDayHeaders, showEvents and layoutEvents. Tapping a day, or an "extra_time_month_view"
 * argument, leads to showDayPopup, which fills and shows one reused dialog listing that day's
 * events. Taps inside the popup open event detail or event creation through onEventControl and
 * onAction.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.viewpager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.EventAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.event.create.CreateEventActivity;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.event.eventview.model.EventLayoutItem;
import nl.branorio.checkforhotmail.module.event.eventview.month.fragment.MonthEventFragment;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.ThemeUtils;

public class MonthFragment extends MvpFragment<EventViewActivity, MonthPresenter>
        implements OnEventControl, ActionCallback, MonthContract.MonthView<MonthPresenter> {

    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Screen width in pixels; each of the seven day columns is taken as one seventh of it when
     * event bars are sized and placed.
     */
    private int screenWidth;

    /**
     * Passed to EventColors.getColorKey for every event bar; created empty in initState and reused
     * for all bars of this page.
     */
    private HashMap<String, String> eventColorMap;
    /**
     * One dialog reused for every day popup: created in onViewReady, rebound in showDayPopup and
     * dismissed without its listener in onDestroyView.
     */
    private Dialog popupDialog;

    private int position;

    /**
     * Time in seconds of a day whose popup should open once the month's events are shown, or -1
     * for none.
     */
    private int extraTime;

    /**
     * Time in seconds of the shown month, taken from the parent's list; its month and year decide
     * which grid cells count as in-month.
     */
    private int monthTime;

    @BindView(R.id.llDayHeader)
    LinearLayout llDayHeader;

    @BindView(R.id.ll_month)
    LinearLayout llMonth;

    /**
     * The bundle must carry "position_fragment" and may carry "extra_time_month_view"; initState
     * reads both.
     */
    public static MonthFragment newInstance(Bundle bundle) {
        MonthFragment monthFragment = new MonthFragment();
        monthFragment.setArguments(bundle);
        return monthFragment;
    }

    @Override
    protected void injectDependencies() {
        // Builds the month component with a module bound to this fragment and injects this
        // fragment's dependencies through it.
        MonthComponent.builder()
                .appComponent(getAppComponent())
                .monthModule(new MonthModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_viewpager_monthview;
    }

    @Override
    public void onViewReady(View view) {
        // initState must run first, since it sets monthTime, inflater and resources that the
        // presenter call and later callbacks use.
        initState();

        presenter.setMonthTime(monthTime);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(presenter.firstDayTime * 1000L);
        calendar.add(Calendar.DATE, 42);

        presenter.loadEvents(activity.getCalendarNames());

        // The dialog uses the popup_event_in_day layout; showDayPopup looks its views up by id on
        // every show.
        popupDialog = AnalyticsUtils.createDialog(activity, R.layout.popup_event_in_day);
        popupDialog.setOnDismissListener(this::onPopupDismissed);
    }

    //region Callbacks
    private void onPopupDismissed(DialogInterface dialogInterface) {
        ((MonthEventFragment) getParentFragment()).refreshPages();
        // With that key removed, a recreated view finds no "extra_time_month_view" key and
        // does not reopen the popup.
        getArguments().remove("extra_time_month_view");
    }
    //endregion

    //region Init State
    private void initState() {
        inflater = LayoutInflater.from(activity);
        resources = activity.getResources();

        screenWidth = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH);

        // Without the key, -1 marks that no day popup should open after loading.
        if (getArguments().containsKey("extra_time_month_view")) {
            extraTime = getArguments().getInt("extra_time_month_view");
        } else {
            extraTime = -1;
        }

        position = getArguments().getInt("position_fragment");

        // position indexes the parent's getMonths() list, whose entries are month times in seconds.
        monthTime = ((MonthEventFragment) getParentFragment()).getMonths().get(position);

        eventColorMap = new HashMap<>();
    }
    //endregion

    //region Getter
    public int getPosition() {
        return position;
    }
    //endregion

    //region MonthView implementations
    @Override
    public void showDayHeaders(List<String> daysOfWeek) {
        addDayHeaders(inflater, llDayHeader, daysOfWeek);
    }

    @Override
    public void showEvents(List<EventItem> eventsInMonth) {
        // The presenter builds the week rows in llMonth first; populateDays then fills each row's
        // date_line, so it needs those six children to exist.
        presenter.layoutMonth(llMonth, eventsInMonth);

        populateDays();

        if (extraTime != -1) {
            // Loads one day's events, from extraTime to 86399 seconds later; for example extraTime
            // 1000 gives the range 1000 to 87399.
            presenter.loadEventsInRange(activity.getCalendarNames(), extraTime, extraTime + 86400 - 1);
        }
    }

    @Override
    public void layoutEvents(RelativeLayout llWeek, List<List<EventLayoutItem>> dayList, int startSec, int endSec) {
        // Clears bars from an earlier layout so a reload does not stack duplicates.
        llWeek.removeAllViews();

        int rowCount;
        // A visible ad takes 50 dp, turned into pixels with the display density, from the height
        // left for events.
        int adVisibleHeight = activity.isAdVisible() ? (int) (50.0F * resources.getDisplayMetrics().density) : 0;
        // Rows of event bars that fit in one week: screen height minus the day header, six
        // day-number strips and the ad, split over six weeks and divided by one bar's height. For
        // example (1920 - 100 - 6*60 - 0) / 6 / 40 = 6.08, cast down to 6 rows.
        rowCount = (int) ((CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.HEIGHT) - resources.getDimension(R.dimen.item_name_date_height)
                - resources.getDimension(R.dimen.item_day_in_month_height) * 6 - adVisibleHeight) / 6 / resources.getDimension(R.dimen.item_event_month_height));

        // dayOfWeek is the column 0 to 6 being filled and week is the bar row within this week;
        // each pass places at most one bar, then moves on.
        int dayOfWeek = 0, week = 0;
        boolean done;
        do {
            if (dayList.get(dayOfWeek).size() > 0) {
                EventItem event = dayList.get(dayOfWeek).get(0).event;
                // The bar is clamped to this week's startSec..endSec, so an event that began
                // earlier starts in column 0 and one that runs on is cut at the week's end.
                int startTime = (int) DateUtils2.getStartOfDay(event.start.getTimeInSecond());
                if (startTime < startSec) startTime = startSec;
                int endTime = (int) DateUtils2.getEndOfDay(event.end.getTimeInSecond() - 1);
                if (endTime > endSec) endTime = endSec;
                // The span in seconds becomes whole days, rounded; an event covering three days
                // from the start of its first day to the end of its last gives width 3.
                int width = Math.round((endTime - startTime) / CalendarLayoutUtils.SECS_IN_HOUR / 24f);

                //Add it
                View eventView = createEventView(inflater, llWeek, event);
                // The column offset is one seventh of the screen width per day; integer division
                // drops any remainder.
                eventView.setTranslationX(screenWidth / CalendarLayoutUtils.DAYS_IN_WEEK * dayOfWeek);
                // Rows stack downward by one bar height each.
                eventView.setTranslationY(week * resources.getDimension(R.dimen.item_event_month_height));
                ViewGroup.LayoutParams layoutParams = eventView.getLayoutParams();
                layoutParams.width = screenWidth * width / CalendarLayoutUtils.DAYS_IN_WEEK;
                eventView.setLayoutParams(layoutParams);
                llWeek.addView(eventView);

                //Remove it
                dayList.get(dayOfWeek).remove(0);

                // Skips the columns the bar covers, so the next bar in this row starts after it;
                // past column 6 it goes to column 0 of the row below.
                dayOfWeek = dayOfWeek + width;
                if (dayOfWeek > 6) {
                    dayOfWeek = 0; //Reset to start of next week
                    week++; //Jump to the next line when it reaches the end of a week
                }
            } else {
                // An empty column just moves right, wrapping to the next row after column 6.
                if (dayOfWeek < 6) {
                    dayOfWeek++;
                } else {
                    dayOfWeek = 0;
                    week++;
                }
            }

            // Stops once every day list is empty or once the rows that fit are used up; events
            // still left then are not drawn.
            done = true;
            for (int i = 0; i < dayList.size(); i++) {
                if (dayList.get(i).size() > 0) {
                    done = false;
                    break;
                }
            }
        } while (!done && week != rowCount);
    }
    //endregion

    //region Helper methods
    private void populateDays() {
        // Start from the first day shown in the month grid.
        Calendar dateToFillIn = Calendar.getInstance();
        // The grid starts at the presenter's firstDayTime and runs 42 days, 6 rows of 7.
        dateToFillIn.setTimeInMillis(presenter.firstDayTime * 1000L);

        Calendar firstDayOfThisMonth = Calendar.getInstance();
        firstDayOfThisMonth.setTimeInMillis(monthTime * 1000L);

        int currentViewMonth = firstDayOfThisMonth.get(Calendar.MONTH);
        int currentViewYear = firstDayOfThisMonth.get(Calendar.YEAR);

        // Adds the individual days to each of the week rows.
        for (int weekCounter = 0; weekCounter < 6; weekCounter++) {
            // Each week row comes from the presenter's layoutMonth and holds a date_line strip for
            // the day numbers.
            RelativeLayout weekRow = (RelativeLayout) llMonth.getChildAt(weekCounter);
            LinearLayout dateLine = ButterKnife.findById(weekRow, R.id.date_line);
            dateLine.removeAllViews();

            // Loops through each day in the current week.
            for (int dayCounter = 0; dayCounter < 7; dayCounter++) {
                // Checks if the day that is being added is the current day.
                boolean isToday = DateUtils.isToday(dateToFillIn.getTimeInMillis());

                // Checks if the current day is in the same month as the viewing month.
                boolean isSameMonth = (dateToFillIn.get(Calendar.YEAR) == currentViewYear)
                        && (dateToFillIn.get(Calendar.MONTH) == currentViewMonth);

                // A clone is passed because dateToFillIn moves on a day each pass, while each
                // cell's click listener must keep its own date.
                View dayView = createDayView(inflater, dateLine, weekCounter, (Calendar) dateToFillIn.clone(), isToday, isSameMonth);
                dateLine.addView(dayView);

                // Increments our day for the next loop.
                dateToFillIn.add(Calendar.DATE, 1);
            }
        }
    }

    /**
     * One header view per entry, in list order.
     */
    private void addDayHeaders(LayoutInflater inflater, ViewGroup root, List<String> daysOfWeek) {
        for (int i = 0; i < daysOfWeek.size(); i++) {
            View dayHeaderView = createDayHeader(inflater, root, daysOfWeek.get(i));
            root.addView(dayHeaderView);
        }
    }

    private View createDayHeader(LayoutInflater inflater, ViewGroup root, String dayHeaderName) {
        View view = inflater.inflate(R.layout.item_day_header_month_view, root, false);

        TextView tvDayHeader = ButterKnife.findById(view, R.id.tv_day_header);
        // Theme type 1 uses the header_day_month color; any other theme uses gray_ba.
        if (ThemeUtils.getThemeType() == 1) {
            tvDayHeader.setTextColor(ContextCompat.getColor(activity, R.color.header_day_month));
        } else {
            tvDayHeader.setTextColor(ContextCompat.getColor(activity, R.color.gray_ba));
        }
        tvDayHeader.setText(dayHeaderName);

        return view;
    }

    private View createEventView(LayoutInflater inflater, ViewGroup root, EventItem event) {
        View view = inflater.inflate(R.layout.item_event_month, root, false);

        TextView tvSubject = ButterKnife.findById(view, R.id.tv_subject);
        tvSubject.setText(event.subject);

        // The background drawable follows the key from getColorKey, and its alpha follows the
        // theme.
        String key = EventColors.getColorKey(event, eventColorMap);
        view.setBackgroundResource(EventColors.getEventBackground(key));
        view.getBackground().setAlpha(ThemeUtils.getEventAlpha());
        // The height matches the row step used for translationY in layoutEvents, so bars in
        // stacked rows do not overlap.
        view.getLayoutParams().height = (int) resources.getDimension(R.dimen.item_event_month_height);

        return view;
    }

    private View createDayView(LayoutInflater inflater, ViewGroup root, int weekCounter, Calendar dateToFillIn, boolean isToday, boolean isSameMonth) {
        View view = inflater.inflate(R.layout.item_day_in_month, root, false);

        TextView tvDayOfMonth = ButterKnife.findById(view, R.id.tv_date);
        tvDayOfMonth.setText(String.valueOf(dateToFillIn.get(Calendar.DAY_OF_MONTH)));
        // Today's number gets the oval stroke background; days outside the viewed month get the
        // disabled color.
        if (isToday) {
            tvDayOfMonth.setBackgroundResource(R.drawable.oval_stroke);
        }

        if (isSameMonth) {
            tvDayOfMonth.setTextColor(ThemeUtils.getAttrColor(activity, R.attr.black_white));
        } else {
            tvDayOfMonth.setTextColor(ThemeUtils.getAttrColor(activity, R.attr.color_month_disable));
        }

        // A click asks the presenter to load that day's events, passing the week row, this cell's
        // own date and this fragment as callback.
        view.setOnClickListener(v -> onDayClicked(weekCounter, dateToFillIn, v));

        return view;
    }

    //region Callbacks
    private void onDayClicked(int weekCounter, Calendar dateToFillIn, View view) {
        presenter.loadDayEvents(weekCounter, dateToFillIn, this);
    }
    //endregion

    @Override
    public void showExtraDayEvents(List<EventItem> eventItems) {
        Calendar calendar = Calendar.getInstance();
        // extraTime is in seconds, so it is scaled to milliseconds for Calendar.
        calendar.setTimeInMillis(extraTime * 1000L);
        showDayPopup(eventItems, calendar, this);
    }

    @Override
    public void showDayPopup(List<EventItem> eventItems, Calendar rvDay, ActionCallback callback) {
        // Without the dialog nothing is shown, but extraTime is still reset below.
        if (popupDialog != null) {
            TextView tvToday = ButterKnife.findById(popupDialog, R.id.tv_today);
            TextView tvDate = ButterKnife.findById(popupDialog, R.id.tv_date);
            ImageView imgToday = ButterKnife.findById(popupDialog, R.id.img_today);
            // Today, tomorrow and yesterday get a label and icon with the short date format; other
            // days hide both and use the full format.
            if (DateUtils.isToday(rvDay.getTimeInMillis()) || DateUtils2.isTomorrow(rvDay.getTimeInMillis()) || DateUtils2.isYesterday(rvDay.getTimeInMillis())) {
                tvToday.setVisibility(View.VISIBLE);
                imgToday.setVisibility(View.VISIBLE);
                tvDate.setText(DateUtils2.format(DateUtils2.millisToSeconds(rvDay.getTimeInMillis()), DateUtils2.getShortDateFormat(activity)));
            } else {
                tvToday.setVisibility(View.GONE);
                imgToday.setVisibility(View.GONE);
                tvDate.setText(DateUtils2.format(DateUtils2.millisToSeconds(rvDay.getTimeInMillis()), DateUtils2.getDateFormat(activity)));
            }

            if (DateUtils.isToday(rvDay.getTimeInMillis())) {
                tvToday.setText(R.string.text_today);
            } else if (DateUtils2.isYesterday(rvDay.getTimeInMillis())) {
                tvToday.setText(R.string.text_yesterday);
            } else if (DateUtils2.isTomorrow(rvDay.getTimeInMillis())) {
                tvToday.setText(R.string.text_tomorrow);
            }

            TextView tvAdd = ButterKnife.findById(popupDialog, R.id.tv_new_event);
            // The add button hands the day to callback as request 31002; with this fragment as
            // callback, onAction opens event creation.
            tvAdd.setOnClickListener(v -> createNewEvent(callback, rvDay, v));

            RecyclerView rvEvent = ButterKnife.findById(popupDialog, R.id.rv_event);
            // The adapter is rebuilt on every show, with this fragment as listener so a tapped
            // event reaches onEventControl.
            rvEvent.setLayoutManager(new LinearLayoutManager(activity));
            rvEvent.setHasFixedSize(true);
            EventAdapter eventAdapter = new EventAdapter();
            eventAdapter.setItems(eventItems);
            eventAdapter.setShowIcons(true);
            eventAdapter.setListener(this);
            rvEvent.setAdapter(eventAdapter);

            popupDialog.show();
        }
        // Clearing extraTime makes the argument-driven popup open only once for this view.
        extraTime = -1;
    }
    //endregion

    //region Callbacks
    private void createNewEvent(ActionCallback actionCallback, Calendar calendar, View view) {
        if (actionCallback != null) {
            // Sends the start of the chosen day in seconds along with the popup, so the receiver
            // can close it.
            actionCallback.onAction(31002, (int) DateUtils2.getStartOfDay(DateUtils2.millisToSeconds(calendar.getTimeInMillis())), null, popupDialog);
        }
    }
    //endregion

    //region OnEventControl implementations
    @Override
    public void onEventControl(int requestCode, BaseItem item, View view, int position) {
        switch (requestCode) {
            // 7001 opens the event detail screen for the tapped event's id, with request code
            // 31001.
            case 7001:
                Bundle bundle = new Bundle();
                bundle.putString("key_event_id", ((EventItem) item).id);
                EventDetailActivity.start(activity, bundle, 31001);
                break;
            default:
                break;
        }
    }
    //endregion

    public void refresh(boolean dismissPopup) {
        presenter.loadEvents(activity.getCalendarNames());
        if (dismissPopup) {
            dismissPopup();
        }
    }

    public void dismissPopup() {
        if (popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        if (popupDialog != null) {
            // The listener is removed first so teardown neither refreshes the parent's pages nor
            // drops the "extra_time_month_view" argument, which lets a recreated view reopen the
            // popup.
            popupDialog.setOnDismissListener(null);
            popupDialog.dismiss();
        }
        super.onDestroyView();
    }

    //region ActionCallback implementations
    @Override
    public void onAction(int requestCode, Object obj1, Object obj2, Dialog dialog) {
        switch (requestCode) {
            // 31002 opens event creation with the day's start in seconds as "extras_time_second"
            // and closes the popup; obj1 must be an Integer.
            case 31002:
                Bundle bundle = new Bundle();
                bundle.putInt("extras_time_second", (Integer) obj1);
                CreateEventActivity.start(activity, bundle, requestCode);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(int requestCode, Object obj1, Object obj2, Dialog dialog) {

    }
    //endregion
}
