package nl.branorio.checkforhotmail.module.event.detail;

import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * One event of the phone's calendar: shown, answered, edited, deleted or forwarded. The screen
 * reports each change to its caller as a result (the event id and the kind of change).
 */
public interface EventDetailContract {

    interface View<P> extends BaseView<P> {
        void showEvent(EventItem event);

        void onEventChanged(String eventId, int type);

        void onEventDeleted(String eventId);
    }
}
