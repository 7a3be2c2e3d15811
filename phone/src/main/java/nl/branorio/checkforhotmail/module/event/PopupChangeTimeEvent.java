/*
 * A dialog that edits the start and end date-times of an event with wheel pickers for day, hour,
 * minute and AM/PM. selectedField (0 for start, 1 for end) picks which of the two calendars the
 * pickers show and change, and the tabs switch it. Callers must call setTimes, setAllDay and
 * setResultListener before the dialog is created, because onCreate reads the calendars and the
 * all-day flag and reports the first result. They must call setEventAdapter after creation, once
 * the views are bound. Each picker change writes into the active calendar, keeps start no later
 * than end, and reports the new range together with all account emails.
 */
package nl.branorio.checkforhotmail.module.event;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.EventAvailabilityAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class PopupChangeTimeEvent extends Dialog implements WheelPicker.OnItemSelectedListener {

    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.vi_selector_start)
    View viSelectorStart;
    @BindView(R.id.vi_selector_end)
    View viSelectorEnd;
    @BindView(R.id.date_picker)
    WheelPicker datePicker;
    @BindView(R.id.hour_picker)
    WheelPicker hourPicker;
    @BindView(R.id.minute_picker)
    WheelPicker minutePicker;
    @BindView(R.id.a_picker)
    WheelPicker aPicker;
    @BindView(R.id.rv_event)
    RecyclerView rvEvent;
    @BindView(R.id.empty_event)
    TextView emptyEvent;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Start and end of the edited range. They stay null until setTimes runs, and onCreate
     * dereferences both.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * 0 means the start tab is active and 1 the end tab. Other values leave the tab styles and the
     * date selection unchanged.
     */
    private int selectedField;

    private ActionCallback listener = null;

    private EventPopupCallbacks.EventTimeChangeListener resultListener = null;

    private boolean allDay;

    private List<String> accountEmails;

    public PopupChangeTimeEvent(BaseActivity activity, int selectedField) {
        super(activity);
        this.selectedField = selectedField;
    }

    // =============================================================================================
    // EVENT ACTION
    // =============================================================================================

    @OnClick(R.id.bt_cancel)
    void onCancel() {
        if (listener != null) {
            listener.onCancel(selectedField, null, null, this);
        }
    }

    @OnClick(R.id.bt_ok)
    void onOk() {
        if (listener != null) {
            // The calendars are converted back to the same int timestamp unit that setTimes
            // accepts, so the listener gets start and end in its input format. The dialog is
            // passed along rather than dismissed here.
            int start = DateUtils2.dateToTimestamp(startCalendar.getTime());
            int end = DateUtils2.dateToTimestamp(endCalendar.getTime());
            ActionResultItem result = new ActionResultItem(0, new int[]{start, end});
            listener.onAction(selectedField, result, null, this);
        }
    }

    @OnClick(R.id.ll_choose_start)
    void onClickChooseStart() {
        // Switching tabs reloads all three views for the start calendar. Each step is timed and
        // logged, and the date list is rebuilt so that its selection follows the start day.
        selectedField = 0;

        // Hour, minute and AM/PM pickers
        {
            long time1 = System.currentTimeMillis();
            syncPickers();
            long time2 = System.currentTimeMillis();
            Log.e("TIME", "setValueHourMinuteAPicker: " + (time2 - time1));
        }

        // Tab layout
        {
            long time1 = System.currentTimeMillis();
            updateTabStyles();
            long time2 = System.currentTimeMillis();
            Log.e("TIME", "initTabBar: " + (time2 - time1));
        }

        // DatePicker
        {
            long time1 = System.currentTimeMillis();
            populateDatePicker(getContext(), startCalendar, endCalendar, selectedField);
            long time2 = System.currentTimeMillis();
            Log.e("TIME", "initDatePicker: " + (time2 - time1));
        }
    }

    @OnClick(R.id.ll_choose_end)
    public void onClickChooseEnd() {
        selectedField = 1;

        // Hour, minute and AM/PM pickers
        syncPickers();

        // Tab layout
        updateTabStyles();

        // Date picker
        populateDatePicker(getContext(), startCalendar, endCalendar, selectedField);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, which Android enforces. The
        // pickers also need their data lists before syncPickers can select positions in them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.popup_change_event_time);
        ButterKnife.bind(this, this);

        setPickerTypefaces(getContext());
        // Emails of every account, collected once here and sent with each result change.
        loadAccountEmails();

        updateTabStyles();

        populateDatePicker(getContext(), startCalendar, endCalendar, selectedField);
        setupHourPicker();
        setupMinutePicker();
        setupAmPmPicker(getContext());

        syncPickers();

        // Reports the initial range so the listener can load availability before the user changes
        // anything.
        notifyResultChanged();
    }

    private void loadAccountEmails() {
        accountEmails = new ArrayList<>();
        List<AccountItem> accountItems = AccountUtil.getInstance().getAccounts();
        for (AccountItem accountItem : accountItems) {
            accountEmails.add(accountItem.getEmail());
        }
    }

    private void syncPickers() {
        Calendar calendar;
        if (selectedField == 0) {
            calendar = startCalendar;
        } else {
            calendar = endCalendar;
        }

        if (is24Hour()) {
            hourPicker.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
        } else {
            // In 12-hour mode the items are 1..12, so Calendar.HOUR 0 (twelve o'clock) maps to the
            // last position, 11. Any other hour h maps to h-1; for example, 3 PM has HOUR 3 and
            // goes to position 2, which shows "3".
            if (calendar.get(Calendar.HOUR) == 0) {
                hourPicker.setSelectedItemPosition(11);
            } else {
                hourPicker.setSelectedItemPosition(calendar.get(Calendar.HOUR) - 1);
            }
        }

        // Minute items run in steps of five, so the division truncates: 37 gives position 7, shown
        // as 35. The calendar itself keeps 37 until the minute wheel is moved.
        minutePicker.setSelectedItemPosition(calendar.get(Calendar.MINUTE) / 5);

        // AM_PM is 0 or 1, which matches the order of the AM and PM items added in
        // setupAmPmPicker.
        aPicker.setSelectedItemPosition(calendar.get(Calendar.AM_PM));
    }

    private void updateTabStyles() {
        if (selectedField == 0) {
            tvStart.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            tvStart.setTypeface(ThemeUtils.getHighlightTypeface(getContext()));
            viSelectorStart.setVisibility(View.VISIBLE);
            tvEnd.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8e));
            tvEnd.setTypeface(ThemeUtils.getDefaultTypeface(getContext()));
            viSelectorEnd.setVisibility(View.INVISIBLE);
        }

        if (selectedField == 1) {
            tvStart.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8e));
            tvStart.setTypeface(ThemeUtils.getDefaultTypeface(getContext()));
            viSelectorStart.setVisibility(View.INVISIBLE);
            tvEnd.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            tvEnd.setTypeface(ThemeUtils.getHighlightTypeface(getContext()));
            viSelectorEnd.setVisibility(View.VISIBLE);
        }
    }

    public void setTimes(int startInt, int endInt) {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // Fresh calendars in the default time zone; DateUtils2 converts the int timestamps to
        // milliseconds.
        startCalendar.setTimeInMillis(DateUtils2.timestampToMillis(startInt));
        endCalendar.setTimeInMillis(DateUtils2.timestampToMillis(endInt));
    }

    private void populateDatePicker(Context context, Calendar startCalendar, Calendar endCalendar, int selectedField) {
        // The day list spans from now, moved by MONTH_SYNC_PREVIOUS months, to now plus
        // MONTH_SYNC_NEXT months. Position p is therefore the window's first day plus p days, and
        // onItemSelected relies on exactly that mapping.
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        cal.add(Calendar.MONTH, OutlookField.Event.Sync.MONTH_SYNC_PREVIOUS); // minus n months to the calendar
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.MONTH, OutlookField.Event.Sync.MONTH_SYNC_NEXT); // plus n months to the calendar
        long maxDate = maxCalendar.getTimeInMillis();

        List<String> dates = new ArrayList<>();

        String NORM_DATE_FORMAT;
        String NORM_DATE_FORMAT_WITH_YEAR;

        NORM_DATE_FORMAT = DateUtils2.getDateFormat(context);
        NORM_DATE_FORMAT_WITH_YEAR = DateUtils2.getDateFormatWithYear(context);

        // Days are compared at start-of-day so that the time of day does not stop a match.
        long checkStartTime = DateUtils2.startOfDay(startCalendar.getTimeInMillis());
        long checkEndTime = DateUtils2.startOfDay(endCalendar.getTimeInMillis());

        int start = 0;
        int end = 0;

        int index = 0;
        boolean isAddedToday = false;
        boolean isAddedYesterday = false;
        boolean isAddedTomorrow = false;

        do {
            Date date = cal.getTime();

            String dateText;

            if (cal.get(Calendar.YEAR) == currentYear) {
                dateText = DateUtils2.formatDate(date, NORM_DATE_FORMAT);
            } else {
                dateText = DateUtils2.formatDate(date, NORM_DATE_FORMAT_WITH_YEAR);
            }

            // For today, yesterday and tomorrow, the text before the first comma is swapped for a
            // localized word, so the label keeps the comma and everything after it; a label ", 5
            // Jan" becomes the today word + ", 5 Jan". The flags let each word appear once, and
            // the code relies on the formatted date containing a comma.
            if (!isAddedToday && DateUtils.isToday(cal.getTimeInMillis())) {
                dateText = dateText.substring(dateText.indexOf(","));
                dates.add(context.getString(R.string.text_today) + dateText);
                isAddedToday = true;
            } else if (!isAddedYesterday && DateUtils2.isYesterday(cal.getTimeInMillis())) {
                dateText = dateText.substring(dateText.indexOf(","));
                dates.add(context.getString(R.string.text_yesterday) + dateText);
                isAddedYesterday = true;
            } else if (!isAddedTomorrow && DateUtils2.isTomorrow(cal.getTimeInMillis())) {
                dateText = dateText.substring(dateText.indexOf(","));
                dates.add(context.getString(R.string.text_tomorrow) + dateText);
                isAddedTomorrow = true;
            } else {
                dates.add(dateText);
            }

            // Only the active field's index is tracked. If its day lies outside the window, the
            // selection stays at 0, the first day.
            if (selectedField == 0) {
                if (DateUtils2.startOfDay(cal.getTimeInMillis()) == checkStartTime) {
                    start = index;
                }
            } else if (selectedField == 1) {
                if (DateUtils2.startOfDay(cal.getTimeInMillis()) == checkEndTime) {
                    end = index;
                }
            }

            cal.add(Calendar.DATE, 1);

            index++;
        } while (cal.getTimeInMillis() <= maxDate);

        datePicker.setData(dates);
        if (selectedField == 0) {
            datePicker.setSelectedItemPosition(start);
        } else if (selectedField == 1) {
            datePicker.setSelectedItemPosition(end);
        }

        datePicker.setOnItemSelectedListener(this);
        // All-day events hide the time wheels, so the date wheel is centred instead of
        // right-aligned.
        datePicker.setItemAlign(allDay ? WheelPicker.ALIGN_CENTER : WheelPicker.ALIGN_RIGHT);
    }

    private void setupAmPmPicker(Context context) {
        aPicker.setVisibility(allDay ? View.GONE : View.VISIBLE);

        List<String> data = new ArrayList<>();
        data.add(context.getString(R.string.am));
        data.add(context.getString(R.string.pm));

        aPicker.setData(data);
        aPicker.setOnItemSelectedListener(this);

        // In 24-hour mode this runs after the all-day check, so the AM/PM wheel ends up INVISIBLE,
        // keeping its space, even when all-day had set it GONE.
        if (is24Hour()) {
            aPicker.setVisibility(View.INVISIBLE);
        }
    }

    private void setupMinutePicker() {
        minutePicker.setVisibility(allDay ? View.GONE : View.VISIBLE);

        List<Integer> data = new ArrayList<>();
        // Twelve items, 0 to 55 in steps of five; a position times five gives the minute.
        for (int i = 0; i < 60; i += 5) {
            data.add(i);
        }

        minutePicker.setData(data);
        minutePicker.setOnItemSelectedListener(this);
    }

    private void setupHourPicker() {
        hourPicker.setVisibility(allDay ? View.GONE : View.VISIBLE);

        List<Integer> data = new ArrayList<>();
        // Twenty-four items, 0..23, where the position equals the hour, or twelve items, 1..12,
        // where the position is the hour minus one.
        if (is24Hour()) {
            for (int i = 0; i < 24; i++) {
                data.add(i);
            }
        } else {
            for (int i = 1; i < 13; i++) {
                data.add(i);
            }
        }

        hourPicker.setData(data);
        hourPicker.setOnItemSelectedListener(this);

    }

    private void setPickerTypefaces(Context context) {
        datePicker.setTypeface(ThemeUtils.getHighlightTypeface(context));
        hourPicker.setTypeface(ThemeUtils.getHighlightTypeface(context));
        minutePicker.setTypeface(ThemeUtils.getHighlightTypeface(context));
        aPicker.setTypeface(ThemeUtils.getHighlightTypeface(context));
    }

    public void setEventAdapter(EventAvailabilityAdapter adapter) {
        setupEventList(adapter);
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    private void setupEventList(EventAvailabilityAdapter adapter) {
        rvEvent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvEvent.setHasFixedSize(true);

        rvEvent.setAdapter(adapter);
    }

    private boolean is24Hour() {
        // Reads the device's 24-hour clock setting through the static is24HourFormat.
        DateFormat dateFormat = new DateFormat();
        return dateFormat.is24HourFormat(getContext());
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        Calendar calendar;
        if (selectedField == 0) {
            calendar = startCalendar;
        } else {
            calendar = endCalendar;
        }

        // Each wheel writes only its own field into the active calendar, so changing the hour
        // keeps the day and the minutes.
        if (picker.equals(aPicker)) {
            calendar.set(Calendar.AM_PM, position);
        }
        if (picker.equals(minutePicker)) {
            calendar.set(Calendar.MINUTE, position * 5);
        }
        if (picker.equals(hourPicker)) {
            if (is24Hour()) {
                calendar.set(Calendar.HOUR_OF_DAY, position);
            } else {
                // The inverse of syncPickers: position 11 (item 12) gives HOUR 0, and position 2
                // gives HOUR 3, while AM_PM stays as the other wheel set it.
                calendar.set(Calendar.HOUR, (position + 1) % 12);
            }
        }
        if (picker.equals(datePicker)) {
            // Rebuilds the window's first day from the current time, as populateDatePicker does,
            // and copies only the year, month and day so the chosen time is kept.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, OutlookField.Event.Sync.MONTH_SYNC_PREVIOUS);
            cal.add(Calendar.DATE, position);

            calendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        }

        long startTime = startCalendar.getTimeInMillis();
        long endTime = endCalendar.getTimeInMillis();

        // Keep the end from falling before the start
        if (selectedField == 0) {
            // Moving the start past the end pushes the end along: with start 10:00 and end 9:00
            // the end becomes 10:30, and for all-day it becomes the start's day at midnight.
            if (startTime > endTime) {
                if (allDay) {
                    startTime = DateUtils2.startOfDay(startTime);
                } else {
                    startTime = startTime + 30 * 60 * 1000;
                }
                endCalendar.setTimeInMillis(startTime);
            }
        } else if (selectedField == 1) {
            // Moving the end before the start pulls the start back: with end 9:00 and start 10:00
            // the start becomes 8:30, and for all-day it becomes the end's midnight. The other
            // tab's wheels catch up through syncPickers when that tab is chosen.
            if (endTime < startTime) {
                if (allDay) {
                    endTime = DateUtils2.startOfDay(endTime);
                } else {
                    endTime = endTime - 30 * 60 * 1000;
                }
                startCalendar.setTimeInMillis(endTime);
            }
        }

        notifyResultChanged();
    }

    private void notifyResultChanged() {
        if (resultListener != null) {
            int startInt = DateUtils2.dateToTimestamp(startCalendar.getTime());
            int endInt = DateUtils2.dateToTimestamp(endCalendar.getTime());
            // The empty-state text and the progress bar are passed along so the listener can show
            // the loading state and the result of its availability lookup.
            resultListener.onTimeChanged(accountEmails, startInt, endInt, emptyEvent, progressBar);
        }
    }

    public void setResultListener(EventPopupCallbacks.EventTimeChangeListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setAllDay(boolean allDay) {
        // Read only by onCreate and the setup methods, so a later change has no effect on wheels
        // already built.
        this.allDay = allDay;
    }
}
