/*
 * Stores a calendar event as a Realm row. It can be built from the server's EventVO, from a page
 * of them, or from the app's EventItem, and it owns child rows for body, times, response status,
 * location with address, organizer and attendees. copyAsOccurrence expands a stored series master
 * into unmanaged occurrence records that link back to it. deleteLocal removes an event together
 * with the child rows it owns. None of the child types has a primary key, and deleteLocal deletes
 * them. Each event must therefore hold its own child objects, which is why copyAsOccurrence builds
 * new ones instead of reusing the master's.
 */
package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.db.message.MessageBodyEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.model.vo.AttendeeVO;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.ListEventVO;

/**
 * A stored calendar event. type is the API event type (SeriesMaster, Occurrence, Exception,
 * SingleInstance); an occurrence keeps its series master in seriesMasterId.
 */
public class EventRecord extends RealmObject {

    /**
     * Primary key, so a stored event with the same id is one row.
     */
    @PrimaryKey
    private String id;

    private String accountId;

    /**
     * Taken from the constructor argument, not from the server data.
     */
    private String calendarId;

    /**
     * Set only by copyAsOccurrence. Both other constructors leave it null, and there is no setter.
     */
    private String changeKey;

    private String type;

    private String seriesMasterId;

    /**
     * A Realm link to the master row, set by copyAsOccurrence or setSeriesMaster. seriesMasterId
     * holds the master's id even when this link is unset.
     */
    private EventRecord seriesMaster;

    private String subject;

    private MessageBodyEntity body;

    private String bodyPreview;

    /**
     * Both timestamps are kept as the API's text and are not parsed here.
     */
    private String createdDateTime;

    private String lastModifiedDateTime;

    private String iCalUId;

    private boolean hasAttachments;

    /**
     * Attachment rows can be shared between a master and its occurrences, so deleteLocal does not
     * delete them.
     */
    private RealmList<AttachmentEntity> attachments;

    private int reminderMinutesBeforeStart;

    private boolean isReminderOn;

    private String importance;

    private String sensitivity;

    private boolean isAllDay;

    private boolean isCancelled;

    private boolean isOrganizer;

    private String showAs;

    /**
     * In the VO constructor this is taken from the start time. It stays null when built from an
     * EventItem, unless setTimeZone is called.
     */
    private String timeZone;

    /**
     * Holds text and seconds. Queries compare the seconds field of start and end.
     */
    private TimeEntity start;

    private TimeEntity end;

    private StatusEntity responseStatus;

    private LocationRecord location;

    private RecipientRecord organizer;

    private RealmList<AttendeeEntity> attendees;

    public EventRecord() {
    }

    /**
     * An event of the given account and calendar as the server sends it.
     */
    public EventRecord(EventVO vo, String accountId, String calendarId) {
        this.id = vo.id;
        this.accountId = accountId;
        this.calendarId = calendarId;
        this.type = vo.type;
        this.seriesMasterId = vo.seriesMasterId;
        this.subject = vo.subject;
        if (vo.body != null) {
            // A new body row is made for each event; the VO object itself is not stored.
            this.body = new MessageBodyEntity(vo.body.contentType, vo.body.content);
        }
        this.bodyPreview = vo.bodyPreview;
        this.createdDateTime = vo.createdDateTime;
        this.lastModifiedDateTime = vo.lastModifiedDateTime;
        this.iCalUId = vo.iCalUId;
        this.hasAttachments = vo.hasAttachments;
        // The list is always created, even when the server sends no attachments, so readers get an
        // empty list rather than null.
        this.attachments = new RealmList<>();
        if (vo.attachments != null) {
            for (AttachmentItemVO attachment : vo.attachments) {
                this.attachments.add(new AttachmentEntity(attachment));
            }
        }
        this.reminderMinutesBeforeStart = vo.reminderMinutesBeforeStart;
        this.isReminderOn = vo.isReminderOn;
        this.importance = vo.importance;
        this.sensitivity = vo.sensitivity;
        this.isAllDay = vo.isAllDay;
        this.isCancelled = vo.isCancelled;
        this.isOrganizer = vo.isOrganizer;
        this.showAs = vo.showAs;
        if (vo.start != null) {
            this.start = new TimeEntity(vo.start);
            // The event's time zone is the start's zone. The end's zone is kept only inside end.
            this.timeZone = vo.start.timeZone;
        }
        if (vo.end != null) {
            this.end = new TimeEntity(vo.end);
        }
        if (vo.responseStatus != null) {
            this.responseStatus = new StatusEntity(vo.responseStatus);
        }
        if (vo.location != null) {
            this.location = new LocationRecord(vo.location);
        }
        // An organizer without an email address is dropped, leaving the field null.
        if (vo.organizer != null && vo.organizer.emailAddress != null) {
            this.organizer = new RecipientRecord(accountId, vo.organizer.emailAddress.name, vo.organizer.emailAddress.address);
        }
        this.attendees = new RealmList<>();
        if (vo.attendees != null) {
            for (AttendeeVO attendee : vo.attendees) {
                this.attendees.add(new AttendeeEntity(accountId, attendee));
            }
        }
    }

    /**
     * Every event of the page, in order. Null gives an empty list.
     */
    public static List<EventRecord> fromList(ListEventVO list, String accountId, String calendarId) {
        // Returns one record per VO, in page order. The records are unmanaged until a caller
        // copies them into a Realm.
        List<EventRecord> result = new ArrayList<>();
        if (list != null && list.values != null) {
            for (EventVO vo : list.values) {
                result.add(new EventRecord(vo, accountId, calendarId));
            }
        }
        return result;
    }

    /**
     * Writes everything EventItem(EventRecord) reads back.
     */
    public EventRecord(EventItem item) {
        this.id = item.id;
        this.accountId = item.accountId;
        this.calendarId = item.calendarId;
        this.type = item.type;
        this.seriesMasterId = item.seriesMasterId;
        this.subject = item.subject;
        if (item.body != null) {
            this.body = new MessageBodyEntity(item.body.contentType, item.body.content);
        }
        this.bodyPreview = item.bodyPreview;
        this.createdDateTime = item.createdDateTime;
        this.lastModifiedDateTime = item.lastModifiedDateTime;
        this.iCalUId = item.iCalUId;
        this.hasAttachments = item.hasAttachments;
        // The item's attachments are converted by AttachmentEntity.fromItems rather than one by
        // one here.
        this.attachments = AttachmentEntity.fromItems(item.attachments);
        this.reminderMinutesBeforeStart = item.reminderMinutesBeforeStart;
        this.isReminderOn = item.isReminderOn;
        this.importance = item.importance;
        this.sensitivity = item.sensitivity;
        this.isAllDay = item.isAllDay;
        this.isCancelled = item.isCancelled;
        this.isOrganizer = item.isOrganizer;
        this.showAs = item.showAs;
        if (item.start != null) {
            // TimeEntity(TimeItem) rebuilds the date-time text from the item's seconds, so only
            // the item's seconds and zone matter.
            this.start = new TimeEntity(item.start);
        }
        if (item.end != null) {
            this.end = new TimeEntity(item.end);
        }
        if (item.responseStatus != null) {
            this.responseStatus = new StatusEntity(item.responseStatus);
        }
        if (item.location != null) {
            this.location = new LocationRecord(item.location);
        }
        if (item.organizer != null) {
            // The item keeps name and address directly on its organizer, without the VO's nested
            // emailAddress.
            this.organizer = new RecipientRecord(item.accountId, item.organizer.name, item.organizer.address);
        }
        this.attendees = new RealmList<>();
        if (item.attendees != null) {
            for (AttendeeItem attendee : item.attendees) {
                this.attendees.add(new AttendeeEntity(item.accountId, attendee));
            }
        }
    }

    /**
     * An unmanaged copy of this event (the series master) as one of its occurrences: the given
     * id, change key, type and times, everything else the master's.
     */
    public EventRecord copyAsOccurrence(String id, String changeKey, String type, String seriesMasterId,
                                        TimeEntity start, TimeEntity end) {
        // A new, unmanaged object; nothing is written to the Realm here.
        EventRecord occurrence = new EventRecord();
        occurrence.id = id;
        occurrence.accountId = accountId;
        occurrence.calendarId = calendarId;
        occurrence.changeKey = changeKey;
        occurrence.type = type;
        occurrence.seriesMasterId = seriesMasterId;
        // Links the copy to this master object. The seriesMasterId argument is stored separately
        // and is not checked against this.id.
        occurrence.seriesMaster = this;
        occurrence.subject = subject;
        if (body != null) {
            // The body is copied, not shared. Otherwise deleteLocal on the master or the
            // occurrence would delete the other's body.
            occurrence.body = new MessageBodyEntity(body.getContentType(), body.getContent());
        }
        occurrence.bodyPreview = bodyPreview;
        occurrence.createdDateTime = createdDateTime;
        occurrence.lastModifiedDateTime = lastModifiedDateTime;
        occurrence.iCalUId = iCalUId;
        occurrence.hasAttachments = hasAttachments;
        occurrence.attachments = new RealmList<>();
        if (attachments != null) {
            // Attachments are shared, not copied, which matches deleteLocal leaving attachment
            // rows in place.
            occurrence.attachments.addAll(attachments);
        }
        occurrence.reminderMinutesBeforeStart = reminderMinutesBeforeStart;
        occurrence.isReminderOn = isReminderOn;
        occurrence.importance = importance;
        occurrence.sensitivity = sensitivity;
        occurrence.isAllDay = isAllDay;
        occurrence.isCancelled = isCancelled;
        occurrence.isOrganizer = isOrganizer;
        occurrence.showAs = showAs;
        // The master's zone is kept even when the given start and end carry their own zones.
        occurrence.timeZone = timeZone;
        // The caller's TimeEntity objects are stored as given. deleteLocal deletes start and end,
        // so each occurrence needs its own time objects, not the master's.
        occurrence.start = start;
        occurrence.end = end;
        if (responseStatus != null) {
            // StatusEntity only has constructors from the VO and the item, so the copy is filled
            // through the setters.
            occurrence.responseStatus = new StatusEntity();
            occurrence.responseStatus.setResponse(responseStatus.getResponse());
            occurrence.responseStatus.setTime(responseStatus.getTime());
        }
        if (location != null) {
            occurrence.location = new LocationRecord();
            occurrence.location.setDisplayName(location.getDisplayName());
            // A null address stays null; otherwise copy() makes a separate address row.
            occurrence.location.setAddress(location.getAddress() == null ? null : copy(location.getAddress()));
        }
        if (organizer != null) {
            // The copy keeps the master organizer's account id, not a new one.
            occurrence.organizer = new RecipientRecord(organizer.getAccountId(), organizer.getName(), organizer.getAddress());
        }
        occurrence.attendees = new RealmList<>();
        if (attendees != null) {
            for (AttendeeEntity attendee : attendees) {
                // Each attendee is rebuilt with its own status and address rows, for the same
                // reason as the body.
                AttendeeEntity copy = new AttendeeEntity();
                copy.setType(attendee.getType());
                if (attendee.getStatus() != null) {
                    copy.setStatus(new StatusEntity());
                    copy.getStatus().setResponse(attendee.getStatus().getResponse());
                    copy.getStatus().setTime(attendee.getStatus().getTime());
                }
                RecipientRecord address = attendee.getEmailAddress();
                if (address != null) {
                    copy.setEmailAddress(new RecipientRecord(address.getAccountId(), address.getName(), address.getAddress()));
                }
                occurrence.attendees.add(copy);
            }
        }
        return occurrence;
    }

    /**
     * Copies the five fields into a new unmanaged address. There is no null check, so callers pass
     * only a non-null address.
     */
    private static AddressRecord copy(AddressRecord address) {
        AddressRecord copy = new AddressRecord();
        copy.setStreet(address.getStreet());
        copy.setCity(address.getCity());
        copy.setState(address.getState());
        copy.setCountryOrRegion(address.getCountryOrRegion());
        copy.setPostalCode(address.getPostalCode());
        return copy;
    }

    /**
     * Deletes the event with the records it owns: body, times, status, location, organizer and
     * attendees. Attachments and the series master are rows of their own and stay.
     */
    public void deleteLocal() {
        // Child rows are collected before any is deleted. A deleted Realm object can no longer be
        // read, so the address must be read while its location is still valid, and each attendee's
        // status and address while the attendee is still valid.
        List<RealmObject> owned = new ArrayList<>();
        owned.add(body);
        owned.add(start);
        owned.add(end);
        owned.add(responseStatus);
        if (location != null) {
            // Added before the location, so that location is still valid when its address is
            // fetched here.
            owned.add(location.getAddress());
        }
        owned.add(location);
        owned.add(organizer);
        if (attendees != null) {
            for (AttendeeEntity attendee : attendees) {
                owned.add(attendee.getStatus());
                owned.add(attendee.getEmailAddress());
                // Each attendee comes after its own status and address in the list, and so is
                // deleted after them.
                owned.add(attendee);
            }
        }
        for (RealmObject object : owned) {
            // Null entries are skipped, since all these parts are optional. Unmanaged ones are
            // skipped, because deleteFromRealm works only on stored rows. Already-invalid ones are
            // skipped too, so a row listed twice is deleted only once.
            if (object != null && object.isManaged() && object.isValid()) {
                object.deleteFromRealm();
            }
        }
        // The event row goes last, after all reads through its links. Like every Realm delete,
        // this must run in a write transaction.
        deleteFromRealm();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    /**
     * Read-only outside copyAsOccurrence.
     */
    public String getChangeKey() {
        return changeKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSeriesMasterId() {
        return seriesMasterId;
    }

    public void setSeriesMaster(EventRecord seriesMaster) {
        this.seriesMaster = seriesMaster;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public MessageBodyEntity getBody() {
        return body;
    }

    public void setBody(MessageBodyEntity body) {
        this.body = body;
    }

    public String getBodyPreview() {
        return bodyPreview;
    }

    public void setBodyPreview(String bodyPreview) {
        this.bodyPreview = bodyPreview;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getICalUId() {
        return iCalUId;
    }

    /**
     * Copied from the source, not derived from the attachments list, so the flag and the list can
     * disagree.
     */
    public boolean hasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public RealmList<AttachmentEntity> getAttachments() {
        return attachments;
    }

    public void setAttachments(RealmList<AttachmentEntity> attachments) {
        this.attachments = attachments;
    }

    public int getReminderMinutesBeforeStart() {
        return reminderMinutesBeforeStart;
    }

    public boolean isReminderOn() {
        return isReminderOn;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setAllDay(boolean isAllDay) {
        this.isAllDay = isAllDay;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isOrganizer() {
        return isOrganizer;
    }

    public String getShowAs() {
        return showAs;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public TimeEntity getStart() {
        return start;
    }

    public void setStart(TimeEntity start) {
        this.start = start;
    }

    public TimeEntity getEnd() {
        return end;
    }

    public void setEnd(TimeEntity end) {
        this.end = end;
    }

    public StatusEntity getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(StatusEntity responseStatus) {
        this.responseStatus = responseStatus;
    }

    public LocationRecord getLocation() {
        return location;
    }

    public RecipientRecord getOrganizer() {
        return organizer;
    }

    public RealmList<AttendeeEntity> getAttendees() {
        return attendees;
    }

    public void setAttendees(RealmList<AttendeeEntity> attendees) {
        this.attendees = attendees;
    }
}
