/*
 * What a month page's presenter calls on its view; the view draws what it is given and answers the
 * day popup through a callback.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.viewpager;

import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.event.eventview.model.EventLayoutItem;

/**
 * One month page: the six-week grid, its event bars and a day's popup.
 */
public interface MonthContract {

    interface MonthView<P> {

        void showDayHeaders(List<String> daysOfWeek);

        void showEvents(List<EventItem> eventsInMonth);

        /**
         * dayList holds one list per column of the week, each sorted; startSec and endSec bound
         * the week in seconds, endSec being its last second.
         */
        void layoutEvents(RelativeLayout llWeek, List<List<EventLayoutItem>> dayList, int startSec, int endSec);

        void showExtraDayEvents(List<EventItem> eventItems);

        void showDayPopup(List<EventItem> eventItems, Calendar day, ActionCallback callback);
    }
}
