/*
 * Drives the form for creating or editing an event. init takes its state from a saved Bundle, from
 * a locally stored event, or from defaults, and saveState writes the same seven fields back so a
 * recreated screen resumes where it was. The time popups, the all-day switch, the reminder dialog
 * and the calendar choice each update these fields and push them back to the view.
 * loadAvailability and saveEvent run RxJava requests through addSubscription and transformer().
 * Their callbacks check mvpView for null before touching the view, because the screen may be gone
 * when a response arrives.
 */
package nl.branorio.checkforhotmail.module.event.create;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;
import io.realm.RealmList;
import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.LocationVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.NewEventVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.event.AttendeeEntity;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.event.LocationRecord;
import nl.branorio.checkforhotmail.db.event.TimeEntity;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ContactsReader;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.MailHelper;
import nl.branorio.checkforhotmail.util.NotificationUtils;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;
import rx.Observable;

/**
 * Keeps the form's calendar, times and reminder. Save sends the event to the account's server
 * (create in the chosen calendar, or update by its id) and stores the server's copy locally, so
 * the calendar views show it at once.
 */
public class CreateEventPresenter extends BasePresenter<CreateEventContract.View> {

    /**
     * All times in this class are seconds held in int, so these are one hour and one day in
     * seconds.
     */
    private static final int HOUR = 3600;
    private static final int DAY = 86400;

    /**
     * Set only when an existing event is edited: it makes saveEvent update instead of create, and
     * it makes onAccountClicked keep the calendar.
     */
    private String eventId;
    private String accountId;
    /**
     * Stays null when the account has no calendars at all, and saveEvent then sends nothing.
     */
    private String calendarId;
    private int startSec;
    private int endSec;
    private boolean allDay;
    private boolean reminderOn;
    private int reminderMinutes;
    /**
     * Set once the user confirms the discard, so the back press that onDiscard triggers passes
     * through handleBackPressed without asking again.
     */
    private boolean discardConfirmed;

    public CreateEventPresenter(CreateEventContract.View view, SchedulerProvider schedulers,
                                MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    /**
     * A saved state wins; else the event of eventId (edit); else a new event in the default
     * calendar of the first Outlook account, from timeSeconds (or the next full hour) for an hour,
     * with the default reminder of the settings. Without an Outlook account the sign-in opens.
     * The device's contacts are the attendee suggestions.
     */
    public void init(Bundle saved, String eventId, int timeSeconds) {
        this.eventId = eventId;
        mvpView.setAttendees(ContactsReader.readContacts());
        EventItem event = eventId == null ? null : findEvent(eventId);
        // containsKey tests the key and not its value, so a state saved with a null calendarId
        // still wins here.
        if (saved != null && saved.containsKey("key_calendar_id")) {
            accountId = saved.getString("key_account_id");
            calendarId = saved.getString("key_calendar_id");
            startSec = saved.getInt("key_start");
            endSec = saved.getInt("key_end");
            allDay = saved.getBoolean("key_all_day");
            reminderOn = saved.getBoolean("key_reminder_on");
            reminderMinutes = saved.getInt("key_reminder_minutes");
        } else if (event != null) {
            // Only this branch asks the view to fill its fields from the event; the saved-state
            // branch restores the presenter's own fields alone.
            mvpView.populateEvent(event);
            accountId = event.accountId;
            calendarId = event.calendarId;
            startSec = event.start.getTimeInSecond();
            endSec = event.end.getTimeInSecond();
            allDay = event.isAllDay;
            reminderOn = event.isReminderOn;
            reminderMinutes = event.reminderMinutesBeforeStart;
        } else {
            AccountItem account = firstCalendarAccount();
            if (account == null) {
                mvpView.startOutlookLogin();
                // Returning here skips showAccount and the view updates, so accountId and
                // calendarId stay null.
                return;
            }
            CalendarItem calendar = account.getDefaultCalendar();
            // Falls back to the account's first calendar when none is marked default; with no
            // calendars at all, calendarId stays null.
            if (calendar == null && !account.getCalendars().isEmpty()) {
                calendar = account.getCalendars().get(0);
            }
            accountId = account.getId();
            calendarId = calendar == null ? null : calendar.id;
            // Integer division drops everything past the last full hour. Example: 7,300 gives 7300
            // / 3600 = 2, plus one is 3, times 3600 is 10,800. A time exactly on the hour still
            // moves on: 7,200 also becomes 10,800.
            startSec = timeSeconds > 0 ? timeSeconds : (DateUtils2.nowInSeconds() / HOUR + 1) * HOUR;
            endSec = startSec + HOUR;
            // The default reminder is the one the user settings give for timed events.
            setReminder(defaultReminder(false));
        }
        // showAccount returns quietly when the account is no longer known, and the header is then
        // left as it was.
        showAccount();
        mvpView.setDateTimes(startSec, endSec);
        mvpView.setReminder(reminderOn, reminderMinutes);
    }

    /**
     * Writes the same keys that init reads. The name, attendees, place and description are not
     * saved here.
     */
    public void saveState(Bundle outState) {
        outState.putString("key_account_id", accountId);
        outState.putString("key_calendar_id", calendarId);
        outState.putInt("key_start", startSec);
        outState.putInt("key_end", endSec);
        outState.putBoolean("key_all_day", allDay);
        outState.putBoolean("key_reminder_on", reminderOn);
        outState.putInt("key_reminder_minutes", reminderMinutes);
    }

    public void onStartTimeClicked() {
        mvpView.showStartTimePopup(startSec, endSec);
    }

    public void onEndTimeClicked() {
        mvpView.showEndTimePopup(startSec, endSec);
    }

    public void onReminderClicked(boolean allDay) {
        // The dialog preselects the stored minutes, or the minutes of ReminderOption.NONE when the
        // reminder is off.
        mvpView.showReminderDialog(reminderOn ? reminderMinutes : ReminderOption.NONE.minutes);
    }

    /** The calendar of an edited event stays; a new one may go to any Outlook calendar. */
    public void onAccountClicked() {
        if (eventId != null) {
            return;
        }
        // Lists every calendar of each eligible account and marks the current one by its id. An
        // account whose calendar list is null adds nothing.
        List<CalendarSelectorAdapter.CalendarEntry> entries = new ArrayList<>();
        for (AccountItem account : calendarAccounts()) {
            if (account.getCalendars() != null) {
                for (CalendarItem calendar : account.getCalendars()) {
                    entries.add(new CalendarSelectorAdapter.CalendarEntry(account.getId(), calendar,
                            calendar.id.equals(calendarId)));
                }
            }
        }
        mvpView.showCalendarList(entries, calendarId);
    }

    public void setCalendar(CalendarSelectorAdapter.CalendarEntry entry) {
        // Both ids are taken from the entry, because the chosen calendar may belong to another
        // account.
        accountId = entry.accountId;
        calendarId = entry.id;
        showAccount();
    }

    public void setReminder(ReminderOption option) {
        // An option with negative minutes turns the reminder off and stores 0 minutes. Zero
        // minutes still counts as on.
        reminderOn = option.minutes >= 0;
        reminderMinutes = reminderOn ? option.minutes : 0;
        mvpView.setReminder(reminderOn, reminderMinutes);
    }

    /** An end before the start is refused, and the time popup stays open. */
    public boolean onTimeChanged(int start, int end) {
        // An equal start and end passes, so an event of zero length is accepted.
        if (end < start) {
            mvpView.showToast(R.string.error_event_time_invalid);
            return false;
        }
        startSec = start;
        endSec = end;
        // With all day on, the chosen times are widened to day bounds before they are shown, so
        // the view shows what will be sent.
        if (allDay) {
            toWholeDays();
        }
        mvpView.setDateTimes(startSec, endSec);
        return true;
    }

    /** All day runs from the start's midnight to the midnight after the end's day; off, one hour. */
    public void setAllDay(boolean allDay) {
        // Turning all day off keeps the start, which may sit at midnight, and drops the previous
        // end for one hour after it.
        this.allDay = allDay;
        if (allDay) {
            toWholeDays();
        } else {
            endSec = startSec + HOUR;
        }
        // Each toggle resets the reminder to the settings default of the new mode, and any
        // reminder chosen before is lost.
        setReminder(defaultReminder(allDay));
        mvpView.setDateTimes(startSec, endSec);
    }

    private void toWholeDays() {
        startSec = (int) DateUtils2.getStartOfDay(startSec);
        int endDay = (int) DateUtils2.getStartOfDay(endSec);
        // Let D be the start of a day. An end at D+86400 equals its own day start and lies after
        // the start, so it stays. An end at D+3h has day start D, so it becomes D+86400. An end of
        // exactly D with a start of D also becomes D+86400, so an all-day event always spans at
        // least one day.
        endSec = endDay == endSec && endSec > startSec ? endSec : endDay + DAY;
    }

    /** Events at that time of the given people and of the attendees, this event left out. */
    public void loadAvailability(List<String> emails, int start, int end, String eventId, TextView emptyView,
                                 ProgressBar pbLoading) {
        // Works on a copy, so the caller's list is not changed. The given addresses come first,
        // then each attendee address not yet in the list.
        List<String> addresses = new ArrayList<>(emails);
        List<RecipientItem> attendees = mvpView.getAttendees();
        for (RecipientItem attendee : attendees) {
            if (!addresses.contains(attendee.address)) {
                addresses.add(attendee.address);
            }
        }
        // The bar stays visible until the result callback or the error callback hides it.
        mvpView.setProgressVisible(pbLoading, true);
        addSubscription(dataSource.getTimeEvents(addresses, true, start, end, eventId)
                .compose(transformer())
                .subscribe(events -> onAvailability(events, emptyView, pbLoading),
                        t -> onAvailabilityError(t, pbLoading)));
    }

    private void onAvailability(List<EventItem> events, TextView emptyView, ProgressBar pbLoading) {
        if (mvpView != null) {
            mvpView.setProgressVisible(pbLoading, false);
            mvpView.showAvailability(events, emptyView);
        }
    }

    private void onAvailabilityError(Throwable t, ProgressBar pbLoading) {
        if (mvpView != null) {
            mvpView.setProgressVisible(pbLoading, false);
        }
        // handleError runs even when the view is already gone.
        handleError(t);
    }

    /** Nothing is sent without an event name. */
    public void saveEvent() {
        // The account is looked up on every save, so a calendar picked from another account is
        // sent with that account's token.
        AccountItem account = AccountUtil.getAccount(accountId);
        // Each early return hides the progress so the form does not stay busy.
        if (!mvpView.validateEventName() || account == null || calendarId == null) {
            mvpView.hideProgress();
            return;
        }
        NewEventVO body = buildEvent();
        // Copied into a local, so the request and the local store use the calendar chosen at send
        // time even if setCalendar runs while the request is pending.
        String savedCalendarId = calendarId;
        // A new event is created in savedCalendarId; an edit is sent by eventId alone, without the
        // calendar.
        Observable<EventVO> request = eventId == null
                ? MailHelper.requestWithToken(token -> dataSource.createEvent(token, savedCalendarId, body), account, dataSource)
                : MailHelper.requestWithToken(token -> dataSource.updateEvent(token, eventId, body), account, dataSource);
        // doOnNext sits before transformer(), so the server's copy is written and its reminder
        // updated before onEventSaved sees it. An exception in storeEvent reaches onSaveError
        // instead.
        addSubscription(request
                .doOnNext(vo -> storeEvent(account.getId(), savedCalendarId, vo))
                .compose(transformer())
                .subscribe(this::onEventSaved, this::onSaveError));
    }

    private NewEventVO buildEvent() {
        // This record only feeds NewEventVO's constructor and is never stored.
        EventRecord record = new EventRecord();
        record.setSubject(mvpView.getEventName());
        record.setAllDay(allDay);
        record.setStart(time(startSec));
        record.setEnd(time(endSec));
        RealmList<AttendeeEntity> attendees = new RealmList<>();
        List<RecipientItem> recipients = mvpView.getAttendees();
        for (RecipientItem recipient : recipients) {
            // Each attendee is tagged with the form's accountId.
            attendees.add(new AttendeeEntity(accountId, new AttendeeItem(recipient)));
        }
        record.setAttendees(attendees);
        NewEventVO body = new NewEventVO(record);
        // The start and end are given as wall-clock strings in UTC with no offset, matching the
        // zone that time() sets.
        body.start.dateTime = isoTime(startSec);
        body.end.dateTime = isoTime(endSec);
        body.isReminderOn = reminderOn;
        body.reminderMinutesBeforeStart = reminderMinutes;
        // The place is sent only when something was typed; otherwise body.location is left as the
        // constructor made it.
        if (!TextUtils.isEmpty(mvpView.getLocation())) {
            LocationRecord location = new LocationRecord();
            location.setDisplayName(mvpView.getLocation());
            body.location = new LocationVO(location);
        }
        body.body = new MessageBodyVO(mvpView.getDescription(), false);
        return body;
    }

    private static TimeEntity time(int seconds) {
        TimeEntity time = new TimeEntity();
        // Tagged UTC to match the ISO strings made by isoTime.
        time.setTimeZone("UTC");
        time.setTimeInSeconds(seconds);
        return time;
    }

    private static String isoTime(int seconds) {
        // A new formatter on each call avoids sharing a SimpleDateFormat across threads. Locale.US
        // keeps the digits ASCII whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(DateUtils2.toMillis(seconds)));
    }

    private static void storeEvent(String accountId, String calendarId, EventVO vo) {
        // The record is stored under the ids the request used, not ids taken from the response.
        EventRecord record = new EventRecord(vo, accountId, calendarId);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate replaces a record with the same primary key, so an edit overwrites
        // the local copy.
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        realm.close();
        // The reminder is refreshed after the commit, from the record just stored.
        NotificationUtils.updateEventReminder(record);
    }

    private void onEventSaved(EventVO vo) {
        if (mvpView != null) {
            mvpView.hideProgress();
            // The view gets the server's id, which for a new event is known only now.
            mvpView.onEventSaved(vo.id);
        }
    }

    private void onSaveError(Throwable t) {
        if (mvpView != null) {
            mvpView.hideProgress();
        }
        handleError(t);
    }

    /** With something typed, back asks first whether to discard it. */
    public boolean handleBackPressed() {
        // Returning false lets the activity go back as usual; returning true means the dialog has
        // taken the press.
        if (discardConfirmed || !mvpView.hasUnsavedChanges()) {
            return false;
        }
        // context must be an Activity here, both for the dialog and for the cast in onDiscard.
        new AlertDialog.Builder(context)
                .setMessage(R.string.event_create_discard)
                .setPositiveButton(R.string.text_discard, (dialog, which) -> onDiscard())
                .setNegativeButton(R.string.text_cancel, null)
                .show();
        return true;
    }

    private void onDiscard() {
        // This back press comes through handleBackPressed again, which now returns false.
        discardConfirmed = true;
        ((Activity) context).onBackPressed();
    }

    private void showAccount() {
        AccountItem account = AccountUtil.getAccount(accountId);
        if (account == null) {
            return;
        }
        CalendarItem calendar = account.getCalendarById(calendarId);
        // The calendar name is null when the account has no calendar with this id.
        mvpView.setAccountInfo(accountId, account.getEmail(), calendar == null ? null : calendar.name, eventId != null);
    }

    private static EventItem findEvent(String eventId) {
        Realm realm = Realm.getDefaultInstance();
        EventRecord record = realm.where(EventRecord.class).equalTo("id", eventId).findFirst();
        // The record is copied into an EventItem before close, because a managed Realm object
        // cannot be read once its Realm is closed.
        EventItem event = record == null ? null : new EventItem(record);
        realm.close();
        return event;
    }

    private static ReminderOption defaultReminder(boolean allDay) {
        UserVO user = AccountUtil.getUserSettings();
        // The settings hold separate defaults for all-day and timed events, and they are matched
        // against option.value, not against the minutes.
        int value = allDay ? user.getReminderEventAllDay() : user.getReminderEventCreate();
        for (ReminderOption option : ReminderOption.values()) {
            if (option.value == value) {
                return option;
            }
        }
        // A settings value that matches no option falls back to no reminder.
        return ReminderOption.NONE;
    }

    /** Outlook accounts with their calendars on (Gmail has no calendar here). */
    private static List<AccountItem> calendarAccounts() {
        List<AccountItem> accounts = new ArrayList<>();
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null) {
            for (AccountItem account : profile.getAccounts()) {
                // Accounts of the GMAIL type, and accounts with the calendar turned off, are left
                // out; the rest keep the profile's order.
                if (account.accountType != AccountType.GMAIL && account.isEnableCalendar()) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    private static AccountItem firstCalendarAccount() {
        List<AccountItem> accounts = calendarAccounts();
        // First in the profile's order, or null when no account qualifies.
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
