/*
 * Holds the event passed from the detail activity and, on request, sends a message with the
 * open-on-phone action and that event's id through SendMessage. setData must run before
 * invokeActionOpenOnPhone, because the payload reads mData.id.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import android.support.annotation.NonNull;

import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.EventItem;
import nl.branorio.checkforhotmail.utils.SendMessage;

public class EventDetailPresenter extends BasePresenter<EventDetailContract.View> implements EventDetailContract.Action {

    private EventItem mData;

    public EventDetailPresenter(@NonNull EventDetailContract.View presenterView) {
        super(presenterView);
    }

    @Override
    public void invokeActionOpenOnPhone() {
        SendMessage.Payload payload = new SendMessage.Payload("actionOpenEventOnPhone", mData.id);
        new SendMessage(mContext, payload).execute();
    }

    @Override
    public void setData(EventItem data) {
        mData = data;
    }
}
