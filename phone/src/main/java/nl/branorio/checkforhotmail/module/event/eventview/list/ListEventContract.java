package nl.branorio.checkforhotmail.module.event.eventview.list;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.EventItem;

/**
 * The calendar's list view: one row per event and day, under day headers.
 */
public interface ListEventContract {

    interface ListEventView<P> {

        void showEmptyState(boolean show);

        void showEvents(List<EventItem> events, boolean refresh);

        void setLoading(boolean show);
    }
}
