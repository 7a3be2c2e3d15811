package nl.branorio.checkforhotmail.module.event.eventview;

import android.content.DialogInterface;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;

/**
 * The calendar screen (EventViewActivity): it hosts the day, week, month or list fragment.
 */
public interface EventViewContract {

    interface View<P> extends BaseView<P> {

        void showCalendarSelector(List<CalendarSelectorAdapter.CalendarEntry> calendarEntries);

        void showViewModeMenu(android.view.View anchor, CalendarLayoutUtils.CalendarViewMode viewMode);

        /** Brings the fragment of this mode back to today. */
        void scrollToToday(CalendarLayoutUtils.CalendarViewMode mode);

        void showTimeZoneChangeDialog(DialogInterface.OnClickListener clickListener);
    }
}
