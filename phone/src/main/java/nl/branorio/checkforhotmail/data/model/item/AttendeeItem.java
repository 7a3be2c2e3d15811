/*
 * Builds attendee models for calendar events from stored entities or from server value objects.
 * The nested email address is wrapped as a RecipientItem, and the optional status as a StatusItem.
 * The list factories convert each element in order.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.db.event.AttendeeEntity;
import nl.branorio.checkforhotmail.data.model.vo.AttendeeVO;

/**
 * Calendar event attendee. status is optional and may stay null.
 */
public class AttendeeItem implements Serializable {
    @Expose public String        type;
    @Expose public RecipientItem emailAddress;
    @Expose public StatusItem    status;


    public AttendeeItem(AttendeeEntity entity) {
        this.type = entity.getType();
        // Uses the one-argument RecipientItem constructor, with no event id, unlike the
        // value-object constructor.
        this.emailAddress = new RecipientItem(entity.getEmailAddress());
        if (entity.getStatus() != null) {
            this.status = new StatusItem(entity.getStatus());
        }
    }

    public AttendeeItem(String eventId, AttendeeVO item) {
        this.type = item.type;
        if (item.status != null) {
            this.status = new StatusItem(item.status);
        }
        // The event id is handed on to the recipient.
        this.emailAddress = new RecipientItem(eventId, item.emailAddress);
    }

    /**
     * Only emailAddress is set, so type and status stay null.
     */
    public AttendeeItem(RecipientItem emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getName() {
        // Uses the name, falling back to the address. Returns "" when there is no email address.
        return emailAddress == null ? "" : emailAddress.name == null ? emailAddress.address : emailAddress.name;
    }

    /**
     * A null collection gives an empty list.
     */
    public static List<AttendeeItem> from(RealmList<AttendeeEntity> attendees) {
        List<AttendeeItem> list = new ArrayList<>();
        if (attendees != null) {
            for (AttendeeEntity attendee : attendees) {
                list.add(new AttendeeItem(attendee));
            }
        }
        return list;
    }

    /**
     * A null list gives an empty list. Every attendee receives the same eventId.
     */
    public static List<AttendeeItem> fromVO(String eventId, List<AttendeeVO> attendees) {
        List<AttendeeItem> list = new ArrayList<>();
        if (attendees != null) {
            for (AttendeeVO attendee : attendees) {
                list.add(new AttendeeItem(eventId, attendee));
            }
        }
        return list;
    }
}
