package nl.branorio.checkforhotmail.module.event.eventview.week.viewpager;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.EventItem;

/**
 * One page of the week pager: the events of its seven days.
 */
public interface WeekContract {

    interface WeekView<P> {

        void showEvents(List<EventItem> eventItems);
    }
}
