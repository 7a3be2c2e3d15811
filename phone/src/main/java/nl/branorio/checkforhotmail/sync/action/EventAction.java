package nl.branorio.checkforhotmail.sync.action;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;

/**
 * A change to one event made offline, waiting to be sent: an answer to an invitation (the old and
 * the new response), or an update or a delete of the event. There is one per event id.
 */
public class EventAction extends RealmObject {

    @PrimaryKey
    private String eventId;

    private String accountId;

    private String oldResponseType;

    private String responseType;

    private String comment;

    private boolean sendResponse;

    private boolean isDelete;

    private boolean isUpdate;

    public EventAction() {
    }

    public EventAction(String eventId, String accountId, OutlookField.Event.ResponseType oldResponseType,
                       OutlookField.Event.ResponseType responseType, String comment, boolean sendResponse) {
        this.eventId = eventId;
        this.accountId = accountId;
        this.oldResponseType = oldResponseType == null ? null : oldResponseType.name();
        this.responseType = responseType == null ? null : responseType.name();
        this.comment = comment;
        this.sendResponse = sendResponse;
    }

    public void setResponseType(OutlookField.Event.ResponseType responseType) {
        this.responseType = responseType == null ? null : responseType.name();
    }

    public String getEventId() {
        return eventId;
    }

    public String getAccountId() {
        return accountId;
    }

    String getResponseTypeName() {
        return responseType;
    }

    String getComment() {
        return comment;
    }

    boolean isSendResponse() {
        return sendResponse;
    }

    boolean isDelete() {
        return isDelete;
    }

    boolean isUpdate() {
        return isUpdate;
    }
}
