/*
 * Copies each field of an EventAction into plain fields when it is built, so the sync code can
 * still read an offline event change after the Realm object is no longer usable. The response is
 * kept as its enum name and is turned back into a ResponseType only when asked for.
 */
package nl.branorio.checkforhotmail.sync.action;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;

/**
 * A plain copy of an EventAction, still usable after its Realm is closed.
 */
public class EventActionItem {

    public String eventId;

    public String accountId;

    public String comment;

    public boolean sendResponse;

    private final String responseType;

    private final boolean delete;

    private final boolean update;

    public EventActionItem(EventAction action) {
        this.eventId = action.getEventId();
        this.accountId = action.getAccountId();
        this.comment = action.getComment();
        this.sendResponse = action.isSendResponse();
        this.responseType = action.getResponseTypeName();
        this.delete = action.isDelete();
        this.update = action.isUpdate();
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isUpdate() {
        return update;
    }

    /**
     * NotResponded when no response is stored.
     */
    public OutlookField.Event.ResponseType getResponseType() {
        // valueOf throws IllegalArgumentException when the stored name matches no ResponseType
        // constant. EventAction stores ResponseType.name(), so a name written there turns back
        // into the same constant.
        return responseType == null ? OutlookField.Event.ResponseType.NotResponded
                : OutlookField.Event.ResponseType.valueOf(responseType);
    }
}
