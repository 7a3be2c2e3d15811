/*
 * Declares the view side of the event form as CreateEventPresenter uses it. The presenter pushes
 * state in through setters such as setDateTimes, setReminder and setAccountInfo, and reads what
 * the user typed through getters such as getEventName and getAttendees. It also asks the view to
 * open the time popups, the reminder dialog and the calendar list.
 */
package nl.branorio.checkforhotmail.module.event.create;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The form of a new or edited event: calendar, name, attendees, place, start and end, all day,
 * reminder and description.
 */
public interface CreateEventContract {

    interface View<P> extends BaseView<P> {
        void setAttendees(List<RecipientItem> recipients);

        /**
         * The presenter passes true for overrideRightBtn only when an existing event is edited,
         * that is, when its eventId is set.
         */
        void setAccountInfo(String accountId, String accountName, String calendarName, boolean overrideRightBtn);

        String getEventName();

        void setDateTimes(int startSec, int endSec);

        boolean validateEventName();

        boolean isAllDay();

        List<RecipientItem> getAttendees();

        String getLocation();

        void onEventSaved(String newId);

        String getDescription();

        void showStartTimePopup(int startSec, int endSec);

        void showEndTimePopup(int startSec, int endSec);

        void showReminderDialog(int selected);

        void populateEvent(EventItem event);

        void showCalendarList(List<CalendarSelectorAdapter.CalendarEntry> items, String currentId);

        void setReminder(boolean on, int minute);

        /**
         * The bar to toggle is a parameter because loadAvailability gets it from its caller, not
         * from the view.
         */
        void setProgressVisible(ProgressBar progressBar, boolean visible);

        void showAvailability(List<EventItem> events, TextView emptyView);

        boolean hasUnsavedChanges();

        void startOutlookLogin();
    }
}
