/*
 * Callbacks of a day header strip: it gets the whole list of days first, then the index to scroll
 * to.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.fragment;

import java.util.List;

import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;

/**
 * The day screen's header strip of days.
 */
public interface DayEventContract {

    interface View<P> {

        void setHeaderDays(List<DayItem> dayItems);

        void scrollToPosition(int position);
    }
}
