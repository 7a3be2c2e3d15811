/*
 * Runs the screen for composing an event, or editing one when the extras carry an event id, as the
 * view half of a CreateEventPresenter. Form, menu and back taps are forwarded to the presenter,
 * which reads fields through the getters here and writes back through setters such as
 * setDateTimes, setAccountInfo and populateEvent. Time, reminder and calendar pickers answer
 * through onAction, routed by request code. Time changes in an open popup feed
 * presenter.loadAvailability, whose results fill the single shared availabilityAdapter. Saves pass
 * through a debounced Rx subject, and a successful save hands the new id back to the caller.
 */
package nl.branorio.checkforhotmail.module.event.create;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.adapter.EventAvailabilityAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.custom.EmailCompleteView;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.module.event.EventPopupCallbacks;
import nl.branorio.checkforhotmail.module.event.PopupChangeTimeEvent;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.HtmlUtils;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;

/**
 * Screen for creating and editing an event.
 */
public class CreateEventActivity extends BaseActivity<CreateEventPresenter> implements View.OnLayoutChangeListener,
        CompoundButton.OnCheckedChangeListener, ActionCallback<Object, ActionResultItem>,
        EventPopupCallbacks.EventTimeChangeListener,
        CreateEventContract.View<CreateEventPresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtEventName)
    EditText edtEventName;
    @BindView(R.id.attendeeComplete)
    EmailCompleteView attendeeComplete;
    @BindView(R.id.imgAttendees)
    ImageView imgAttendees;
    @BindView(R.id.cbAllDay)
    CheckBox cbAllDay;
    @BindView(R.id.edtLocation)
    EditText edtLocation;
    @BindView(R.id.txtReminder)
    TextView txtReminder;
    @BindView(R.id.imgAccountColor)
    ImageView imgAccountColor;
    @BindView(R.id.rightArrow)
    View rightArrow;
    @BindView(R.id.txtAccount)
    TextView txtAccount;
    @BindView(R.id.txtCalendarName)
    TextView txtCalendarName;
    @BindView(R.id.txtStartDate)
    TextView txtStartDate;
    @BindView(R.id.txtStartTime)
    TextView txtStartTime;
    @BindView(R.id.txtEndDate)
    TextView txtEndDate;
    @BindView(R.id.txtEndTime)
    TextView txtEndTime;
    @BindView(R.id.edtDescription)
    EditText edtDescription;
    @BindView(R.id.detailLayout)
    View detailLayout;
    @BindView(R.id.txtMoreDetail)
    View txtMoreDetail;
    @BindView(R.id.txtHideDetail)
    View txtHideDetail;
    @BindView(R.id.txtStartBox)
    View txtStartBox;
    @BindView(R.id.txtEndBox)
    View txtEndBox;

    /**
     * Stays null when the screen creates a new event; a non-null id switches onCreate into edit
     * mode and is also passed to the availability lookup.
     */
    private String eventId = null;
    /**
     * Taken from the launch extras and handed to presenter.init; Bundle.getInt yields 0 when the
     * key is absent.
     */
    private int timeSeconds = 0;
    /**
     * Created once in onCreate and handed to every time popup, so each popup displays whatever
     * showAvailability last put into it.
     */
    private EventAvailabilityAdapter availabilityAdapter;
    /**
     * Each tap on the save menu item pushes its timestamp here; the subscription built in onCreate
     * turns a burst of taps into one save.
     */
    private rx.subjects.PublishSubject<Long> saveClicks = rx.subjects.PublishSubject.create();
    /**
     * Unsubscribed in onDestroy so a debounced save that is still pending cannot reach the
     * presenter after the activity is gone.
     */
    private rx.Subscription saveSubscription;
    /**
     * Pixels per dp, read in onCreate and used by onLayoutChange to turn dp margins into pixels.
     */
    private float density;

    @OnClick(R.id.txtStartBox)
    public void changeEventTimeStart() {
        presenter.onStartTimeClicked();
    }
    @OnClick(R.id.txtEndBox)
    public void changeEventTimeEnd() {
        presenter.onEndTimeClicked();
    }
    /**
     * Shows the extra fields and swaps the 'more' control for the 'hide' one; v is expected to be
     * txtMoreDetail, which is what onCreate passes when restoring.
     */
    @OnClick(R.id.txtMoreDetail)
    public void showDetailLayout(View v) {
        v.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        txtHideDetail.setVisibility(View.VISIBLE);
    }
    /**
     * Mirror of showDetailLayout: collapses the extra fields and brings back the 'more' control; v
     * is expected to be txtHideDetail.
     */
    @OnClick(R.id.txtHideDetail)
    public void hideDetailLayout(View v){
        v.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        txtMoreDetail.setVisibility(View.VISIBLE);
    }
    /**
     * Passes the current all-day state so the presenter knows whether the event is all-day when it
     * handles the tap.
     */
    @OnClick(R.id.section_remainder)
    public void changeReminder(){
        presenter.onReminderClicked(cbAllDay.isChecked());
    }
    @OnClick(R.id.section_calender)
    public void changeAccount(){
        presenter.onAccountClicked();
    }

    /**
     * Launches the screen for a result; arg may carry key_event_id and extras_time_second, both
     * read in onCreate, and after a save that yields an id the caller receives it under event_id.
     */
    public static void start(BaseActivity act, Bundle arg, int requestCode) {
        act.startForResult(CreateEventActivity.class, arg, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        AnalyticsUtils.logEvent(this, "Calendar_composeEvent");
        this.setupActionBar();

        density = getResources().getDisplayMetrics().density;

        // Without extras both fields keep their defaults, so the screen opens in create mode with
        // timeSeconds 0.
        Bundle arg = getIntent().getExtras();
        if (arg != null) {
            eventId = arg.getString("key_event_id");
            timeSeconds = arg.getInt("extras_time_second");
        }
        setupActionBar();

        // Edit mode opens with the detail section expanded; after a configuration change the saved
        // visibility overrides that.
        if (eventId != null) {
            txtMoreDetail.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            // key_show_detail holds the View visibility constant written in onSaveInstanceState,
            // so GONE restores the collapsed state and any other value the expanded one.
            if (savedInstanceState != null && savedInstanceState.containsKey("key_show_detail")) {
                if (savedInstanceState.getInt("key_show_detail") == View.GONE) {
                    hideDetailLayout(txtHideDetail);
                } else {
                    showDetailLayout(txtMoreDetail);
                }
            }
            // Posted to the toolbar's queue so the title is set after onCreate has returned, once
            // the action bar setup is finished.
            toolbar.post(this::setEditTitle);
        }
        availabilityAdapter = new EventAvailabilityAdapter();
        // The all-day listener is attached before presenter.init, so later checkbox changes reach
        // presenter.setAllDay; populateEvent detaches it while it writes the stored value.
        cbAllDay.setOnCheckedChangeListener(this);
        presenter.init(savedInstanceState, eventId, timeSeconds);
        txtStartBox.setBackgroundResource(R.drawable.border_e0_2_selecter);
        txtEndBox.setBackgroundResource(R.drawable.border_e0_2_selecter);
        // Repositions the attendee icon each time the attendee field's layout changes, such as
        // when recipients are added or removed.
        attendeeComplete.addOnLayoutChangeListener(this);
        // Save clicks arriving within 250 ms of each other lead to a single save on the main thread
        saveSubscription = saveClicks.doOnNext(CreateEventActivity::logEventClicked).debounce(250L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onSaveClicked);
    }

    @Override
    protected void onDestroy() {
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    final void setEditTitle() {
        toolbar.setTitle(R.string.title_edit_event);
    }

    private static void logEventClicked(Long event) {
        Log.e("Clicked", String.valueOf(event));
    }

    /**
     * Receives the last timestamp of a burst of taps on the main thread, shows the please-wait
     * progress and then asks the presenter to save.
     */
    private void onSaveClicked(Long event) {
        Log.e("Clicked OK", String.valueOf(event));
        showProgress(R.string.please_wait, false);
        presenter.saveEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter stores its own state first; key_show_detail keeps the detail section's
        // visibility for the restore branch in onCreate.
        presenter.saveState(outState);
        outState.putInt("key_show_detail", detailLayout.getVisibility());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupActionBar() {
        // The close icon replaces the default up arrow only when the support action bar is
        // available.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's close icon goes through onBackPressed, so the presenter gets the
                // same say as for the hardware back button.
                onBackPressed();
                break;
            case R.id.actionSaveEvent:
                // Save taps are not handled directly but pushed into saveClicks, where the
                // debounce collapses repeats.
                saveClicks.onNext(System.currentTimeMillis());
                break;
            default:
                ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    @Override
    public void onBackPressed() {
        // The presenter decides first; only when handleBackPressed returns false does the default
        // back handling close the screen.
        if (!presenter.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void injectDependencies() {
        // Builds the screen's component from the app component and a module holding this view,
        // then injects this activity.
        CreateEventComponent
                .builder()
                .appComponent(getAppComponent())
                .createEventModule(new CreateEventModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void setAttendees(List<RecipientItem> recipients) {
        attendeeComplete.setData(recipients);
    }

    @Override
    public void setAccountInfo(String accountId, String accountName, String calendarName, boolean overrideRightBtn) {
        // A null calendarName hides the calendar line, overrideRightBtn hides the arrow, and the
        // color swatch is chosen from the account id.
        txtAccount.setText(accountName);
        if (calendarName == null) {
            txtCalendarName.setVisibility(View.GONE);
        } else {
            txtCalendarName.setVisibility(View.VISIBLE);
            txtCalendarName.setText(calendarName);
        }
        rightArrow.setVisibility(overrideRightBtn ? View.GONE : View.VISIBLE);
        int id = EventColors.getAccountColorRes(accountId);
        imgAccountColor.setImageResource(id);
    }

    @Override
    public String getEventName() {
        return edtEventName.getText().toString();
    }

    @Override
    public void setDateTimes(int startSec, int endSec) {
        // The formatted date-time is split on '-': part 0 goes to the date view and part 1 to the
        // time view, so the format from getDateTimeFormat must contain a '-' between the two.
        String[] startData = DateUtils2.formatDateTime(startSec, DateUtils2.getDateTimeFormat(this)).split("-");
        txtStartDate.setText(startData[0]);
        txtStartTime.setText(startData[1]);
        String[] endData = DateUtils2.formatDateTime(endSec, DateUtils2.getDateTimeFormat(this)).split("-");
        txtEndDate.setText(endData[0]);
        txtEndTime.setText(endData[1]);

        // For all-day events the times are replaced by the all-day label while the dates stay.
        if (cbAllDay.isChecked()) {
            txtStartTime.setText(getString(R.string.text_all_day));
            txtEndTime.setText(getString(R.string.text_all_day));
        }
    }

    @Override
    public boolean validateEventName() {
        // Only a truly empty name fails; whitespace-only text passes because isEmpty does not
        // trim.
        if (getEventName().isEmpty()) {
            edtEventName.requestFocus();
            showToast(R.string.error_event_name_is_required);
            return false;
        }
        return true;
    }

    @Override
    public boolean isAllDay() {
        return cbAllDay.isChecked();
    }

    @Override
    public List<RecipientItem> getAttendees() {
        return attendeeComplete.getObjects();
    }

    @Override
    public String getLocation() {
        return edtLocation.getText().toString();
    }

    @Override
    public void onEventSaved(String newId) {
        // With a null id the activity finishes without setting a result, so the caller sees
        // whatever result was set earlier, RESULT_CANCELED by default.
        if (newId != null) {
            Intent intent = new Intent();
            intent.putExtra("event_id", newId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public String getDescription() {
        return edtDescription.getText().toString();
    }

    @Override
    public void showStartTimePopup(int startSec, int endSec) {
        // Start popups are built with 0 and end popups with 1; this activity is both the
        // time-change listener that triggers availability loading and the result listener whose
        // onAction receives the picked times.
        PopupChangeTimeEvent changeTime = new PopupChangeTimeEvent(this, 0);
        changeTime.setTimes(startSec, endSec);
        changeTime.setListener(this);
        changeTime.setResultListener(this);
        changeTime.setAllDay(cbAllDay.isChecked());
        changeTime.show();
        changeTime.setEventAdapter(availabilityAdapter);
    }

    @Override
    public void showEndTimePopup(int startSec, int endSec) {
        // Same as showStartTimePopup but constructed with 1 for the end time.
        PopupChangeTimeEvent changeTime = new PopupChangeTimeEvent(this, 1);
        changeTime.setTimes(startSec, endSec);
        changeTime.setListener(this);
        changeTime.setResultListener(this);
        changeTime.setAllDay(cbAllDay.isChecked());
        changeTime.show();
        changeTime.setEventAdapter(availabilityAdapter);
    }

    @Override
    public void showReminderDialog(int selected) {
        // 20021 is used for all-day events and 20020 otherwise; onAction sends either result to
        // presenter.setReminder.
        AnalyticsUtils.showReminderPicker(cbAllDay.isChecked() ? 20021 : 20020, this, selected, this);
    }

    @Override
    public void populateEvent(EventItem event) {
        // Each attendee is reduced to its emailAddress recipient before being added to the
        // attendee field.
        List<RecipientItem> attendees = new ArrayList<>();
        for (AttendeeItem item : event.attendees) {
            attendees.add(item.emailAddress);
        }
        attendeeComplete.addRecipients(attendees);
        // The listener is removed around setChecked so loading the stored value does not call
        // presenter.setAllDay as if the user had toggled it.
        cbAllDay.setOnCheckedChangeListener(null);
        cbAllDay.setChecked(event.isAllDay);
        cbAllDay.setOnCheckedChangeListener(this);
        edtEventName.setText(event.subject);
        // Location and description are only written when present, so missing values leave the
        // fields empty.
        if (event.location != null) {
            edtLocation.setText(event.location.displayName);
        }
        if (event.body != null &&
                !TextUtils.isEmpty(event.body.content)) {
            setDescription(event.body.content);
        }
        setReminder(event.isReminderOn, event.reminderMinutesBeforeStart);
    }

    @Override
    public void showCalendarList(List<CalendarSelectorAdapter.CalendarEntry> items, String currentId) {
        // 6100 is the request code that onAction matches to route the picked calendar to
        // handleCalendarResult.
        AnalyticsUtils.showCalendarPicker(this, 6100, items, null, currentId, this, true);
    }

    @Override
    public void onAction(int requestCode, ActionResultItem result, Object extras, Dialog dialog) {
        // Dialogs are dismissed by default; only the time popups can keep theirs open, when
        // presenter.onTimeChanged returns false. Unlisted request codes still dismiss.
        boolean dismiss = true;
        switch (requestCode) {
            // start / end time popup
            case 0:
            case 1:
                // The time popups return an int[] holding the start at index 0 and the end at
                // index 1.
                int[] data = (int[]) result.getResult();
                dismiss = presenter.onTimeChanged(data[0], data[1]);
                break;
            // reminder picker, timed or all-day event
            case 20020:
            case 20021:
                presenter.setReminder((ReminderOption) result.result);
                break;
            // calendar picker
            case 6100:
                handleCalendarResult(result);
                break;
        }
        if (dialog != null && dismiss) {
            dialog.dismiss();
        }
    }

    /**
     * Only action 6101 carries a chosen CalendarEntry to the presenter; any other action is
     * ignored, though onAction still dismisses the dialog.
     */
    private void handleCalendarResult(ActionResultItem result) {
        switch (result.action) {
            case 6101:
                presenter.setCalendar((CalendarSelectorAdapter.CalendarEntry) result.result);
                break;
        }
    }

    @Override
    public void onCancel(int requestCode, ActionResultItem result, Object extras, Dialog dialog) {
        // Cancelling any picker only closes its dialog; no presenter state changes.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void setReminder(boolean on, int minute) {
        // minute is only used when the reminder is on; off always shows the no-reminder text.
        if (on) {
            txtReminder.setText(AnalyticsUtils.formatReminder(minute));
        } else {
            txtReminder.setText(R.string.no_reminder);
        }
    }

    @Override
    public void setProgressVisible(ProgressBar progressBar, boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimeChanged(List<String> emails, int startSec, int endSec, TextView emptyView, ProgressBar pbLoading) {
        // Called by an open time popup with the attendee emails and chosen range; eventId is
        // passed along, null when creating.
        presenter.loadAvailability(emails, startSec, endSec, eventId, emptyView, pbLoading);
    }

    @Override
    public void showAvailability(List<EventItem> events, TextView emptyView) {
        // An empty result clears the shared adapter and shows the popup's empty view; a non-empty
        // one gets group headers inserted before it is added to the adapter.
        if (events.isEmpty()) {
            availabilityAdapter.clear();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            insertHeaders(events);
            availabilityAdapter.addAllItems(events);
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Inserts a header item before each run of events sharing the same headId. */
    private void insertHeaders(List<EventItem> events) {
        // Mutates the given list in place, so it must be modifiable. Example: headIds [A, A, B]
        // become [hA, A, A, hB, B]; hA is put at index 0, then at i=3 the id changes to B, hB is
        // inserted at 3 and the loop continues at 4 with the B event itself.
        if (events.size() > 1) {
            long previous = events.get(0).headId;
            events.add(0, new EventItem(previous, true));
            for (int i = 1; i < events.size(); i++) {
                long current = events.get(i).headId;
                if (current != previous) {
                    previous = current;
                    // After an insert at i, the next index holds the event that triggered it,
                    // whose headId now equals previous, so no second header is added.
                    events.add(i, new EventItem(previous, true));
                }
            }
        } else if (events.size() == 1) {
            // A single event gets just one header in front of it.
            long headId = events.get(0).headId;
            events.add(0, new EventItem(headId, true));
        }
    }

    public void setDescription(String bodyPreview) {
        // The body is converted from HTML to plain text before it goes into the editable field.
        String desc = HtmlUtils.htmlToText(bodyPreview);
        edtDescription.setText(desc);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // && binds tighter than ||, so any non-empty name, attendee list, location or description
        // counts as an unsaved change; a null attendee list counts as none.
        return edtEventName.length() > 0 ||
                attendeeComplete.getObjects() != null &&
                        !attendeeComplete.getObjects().isEmpty() ||
                edtLocation.length() > 0 ||
                edtDescription.length() > 0;
    }

    @Override
    public void startOutlookLogin() {
        Intent intent = new Intent(this, OutlookLoginActivity.class);
        // 10010 is matched in onActivityResult; NO_HISTORY keeps the login screen off the back
        // stack once the user leaves it, and CLEAR_TOP clears activities above an existing login
        // instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 10010);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each user toggle goes to the presenter; populateEvent suppresses this while loading an
        // event.
        presenter.setAllDay(isChecked);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The icon's top margin is 15dp when the field holds recipients and 10dp when it is empty,
        // with an 18dp left margin; at density 2.0 that is 36px left and 30px or 20px top.
        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) imgAttendees.getLayoutParams();
        int size = attendeeComplete.getObjects().size();
        if (size > 0 ) {
            ivParams.setMargins((int) (18 * density), (int) (15 * density), 0, 0);
        } else {
            ivParams.setMargins((int) (18 * density), (int) (10 * density), 0, 0);
        }
        imgAttendees.setLayoutParams(ivParams);
    }

    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Outlook login
            case 10010:
                // After a successful login the returned account id is synced; the screen finishes
                // whether or not login succeeded.
                if (resultCode == RESULT_OK) {
                    SyncDataService.syncAccount(this, data.getStringExtra("result_extra_account_id"));
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
