package nl.branorio.checkforhotmail.module.contact.detail.event;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.EventItem;

/**
 * The Events tab: the events the contact organizes or attends.
 */
public interface ContactEventContract {

    interface ContactEventView<P> {

        void showEmptyState(boolean visible);

        void showEvents(List<EventItem> items, boolean isLoadMore);

        void showProgress(boolean visible);

        /** Takes the event with this id off the list. */
        void removeEvent(String eventId);

        void addEvent(EventItem eventItem);
    }
}
