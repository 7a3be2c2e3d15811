/*
 * Builds one attendee row from either the server's AttendeeVO or the app's AttendeeItem. Both
 * constructors copy the type, and create StatusEntity and RecipientRecord children only when the
 * source has them. The address is tagged with the account id passed in by the caller. EventRecord
 * owns these rows: deleteLocal deletes the status, the address and the attendee, and
 * copyAsOccurrence builds new ones through the setters.
 */
package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.data.model.vo.AttendeeVO;

/**
 * A stored attendee of an event: the attendee type, the address and the response status.
 */
public class AttendeeEntity extends RealmObject {

    private String type;

    private StatusEntity status;

    private RecipientRecord emailAddress;

    public AttendeeEntity() {
    }

    public AttendeeEntity(String accountId, AttendeeVO vo) {
        this.type = vo.type;
        // A missing status or address leaves the field null, so readers must check both.
        if (vo.status != null) {
            this.status = new StatusEntity(vo.status);
        }
        if (vo.emailAddress != null) {
            this.emailAddress = new RecipientRecord(accountId, vo.emailAddress.name, vo.emailAddress.address);
        }
    }

    public AttendeeEntity(String accountId, AttendeeItem item) {
        this.type = item.type;
        if (item.status != null) {
            this.status = new StatusEntity(item.status);
        }
        if (item.emailAddress != null) {
            this.emailAddress = new RecipientRecord(accountId, item.emailAddress.name, item.emailAddress.address);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public StatusEntity getStatus() {
        return status;
    }

    public void setStatus(StatusEntity status) {
        this.status = status;
    }

    public RecipientRecord getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(RecipientRecord emailAddress) {
        this.emailAddress = emailAddress;
    }
}
