/*
 * Converts stored attendee entities into Gson-mapped attendee objects. It keeps the type and wraps
 * the nested status and email address in their own value classes.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.db.event.AttendeeEntity;

public class AttendeeVO {
    @SerializedName("EmailAddress")
    public EmailAddressVO emailAddress;
    @SerializedName("Status")
    public StatusVO status;
    @SerializedName("Type")
    public String type;

    /**
     * The status and email address are built only when the entity has them. Otherwise those fields
     * stay null.
     */
    public AttendeeVO(AttendeeEntity attendee) {
        type = attendee.getType();
        if(attendee.getStatus() != null) {
            status = new StatusVO(attendee.getStatus());
        }
        if(attendee.getEmailAddress() != null) {
            emailAddress = new EmailAddressVO(attendee.getEmailAddress());
        }
    }

    /**
     * A null or empty Realm list gives an empty ArrayList. Otherwise each entity is converted in
     * order.
     */
    public static List<AttendeeVO> from(RealmList<AttendeeEntity> attendees) {
        List<AttendeeVO> attendeeVOS = new ArrayList<>();
        if (attendees != null && !attendees.isEmpty()) {
            for (AttendeeEntity i : attendees) {
                attendeeVOS.add(new AttendeeVO(i));
            }
        }
        return attendeeVOS;
    }
}
