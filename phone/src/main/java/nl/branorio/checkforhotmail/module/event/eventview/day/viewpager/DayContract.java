package nl.branorio.checkforhotmail.module.event.eventview.day.viewpager;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.EventItem;

/**
 * One page of the day pager: the events of its day.
 */
public interface DayContract {

    interface View<P> {

        void setEvents(List<EventItem> events);
    }
}
