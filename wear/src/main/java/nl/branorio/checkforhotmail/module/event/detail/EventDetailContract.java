/*
 * Declares the event detail MVP contract: the view adds nothing to BaseMVPView, while Action
 * stores an event and requests opening it on the phone.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.EventItem;

public interface EventDetailContract {
    interface View<P extends BasePresenter> extends BaseMVPView<P> {

    }

    interface Action {
        void setData(EventItem data);

        void invokeActionOpenOnPhone();
    }
}
