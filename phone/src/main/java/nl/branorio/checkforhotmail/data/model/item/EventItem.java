/*
 * Represents one calendar event for a list, mapped either from a server EventVO or from a stored
 * EventRecord, and also serves as a placeholder row with no event data or as a header row. The
 * transient headId, computed through DateUtils2, groups items and, together with the start time,
 * drives compareTo so a sorted list keeps each group together. Most fields carry Gson @Expose
 * marks for JSON conversion; the transient flags and headId are dropped by both Java serialization
 * and Gson. updateListAttendeeByOwner reorders attendees and needs accountId to be set.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class EventItem extends BaseItem implements Serializable, Comparable<EventItem> {

    @com.google.gson.annotations.Expose
    public String id;
    public String accountId;
    public String calendarId;
    @com.google.gson.annotations.Expose
    public List<AttachmentItem> attachments;
    // When the event was created
    @com.google.gson.annotations.Expose
    public String createdDateTime;
    // When the event was last modified
    @com.google.gson.annotations.Expose
    public String lastModifiedDateTime;
    @com.google.gson.annotations.Expose
    public String iCalUId;
    @com.google.gson.annotations.Expose
    public String bodyPreview;
    // Whether this event has any attachments
    @com.google.gson.annotations.Expose
    public boolean hasAttachments;
    @com.google.gson.annotations.Expose
    public int reminderMinutesBeforeStart;
    @com.google.gson.annotations.Expose
    public boolean isReminderOn;
    @com.google.gson.annotations.Expose
    public String subject;
    @com.google.gson.annotations.Expose
    public String importance;
    @com.google.gson.annotations.Expose
    public String sensitivity;
    @com.google.gson.annotations.Expose
    public boolean isAllDay;
    @com.google.gson.annotations.Expose
    public boolean isCancelled;
    @com.google.gson.annotations.Expose
    public boolean isOrganizer;
    @com.google.gson.annotations.Expose
    public String seriesMasterId;
    // The status to show
    @com.google.gson.annotations.Expose
    public String showAs;
    // Body
    @com.google.gson.annotations.Expose
    public MessageItem.Body body;
    // Status
    @com.google.gson.annotations.Expose
    public StatusItem responseStatus;
    // The start time of the event
    @com.google.gson.annotations.Expose
    public TimeItem start;
    // The end time of the event
    @com.google.gson.annotations.Expose
    public TimeItem end;
    @com.google.gson.annotations.Expose
    public LocationItem location;
    @com.google.gson.annotations.Expose
    public RecipientItem organizer;
    // The collection of attendees for the event
    @com.google.gson.annotations.Expose
    public List<AttendeeItem> attendees;
    @com.google.gson.annotations.Expose
    public String type;

    /**
     * List-row flags: isNoEvent marks a row without event data and isHeader a section header;
     * being transient, they and headId are not restored after deserialization.
     */
    public transient boolean isNoEvent = false;
    public transient boolean isHeader = false;
    public transient long headId;

    /**
     * Builds a placeholder with only headId set from the key; every event field, including start,
     * stays null.
     */
    public EventItem(int key) {
        isNoEvent = true;
        headId = DateUtils2.getHeadId(key);
    }

    /**
     * Builds a header row whose headId is the key itself, not passed through DateUtils2.getHeadId
     * as in the int constructor.
     */
    public EventItem(long key, boolean noEvent) {
        isNoEvent = true;
        isHeader = true;
        headId = key;
    }

    /**
     * Maps a server value object; headId is not set here and stays 0, so such items sort before
     * any item with a positive headId. start, end and organizer are always wrapped, responseStatus
     * and location only when present, and body only when the event has an id.
     */
    public EventItem(String accountId, EventVO eventVO) {
        this.accountId = accountId;
        this.calendarId = eventVO.getCalendarId();
        this.id = eventVO.id;
        this.createdDateTime = eventVO.createdDateTime;
        this.lastModifiedDateTime = eventVO.lastModifiedDateTime;
        this.attachments = AttachmentItem.fromVO(eventVO.attachments);
        this.attendees = AttendeeItem.fromVO(accountId, eventVO.attendees);
        if (eventVO.id != null) {
            this.body = new MessageItem.Body(eventVO.body);
        }
        this.bodyPreview = eventVO.bodyPreview;
        this.start = new TimeItem(eventVO.start);
        this.end = new TimeItem(eventVO.end);
        this.hasAttachments = eventVO.hasAttachments;
        this.iCalUId = eventVO.iCalUId;
        this.reminderMinutesBeforeStart = eventVO.reminderMinutesBeforeStart;
        this.isReminderOn = eventVO.isReminderOn;
        this.subject = eventVO.subject;
        this.importance = eventVO.importance;
        this.sensitivity = eventVO.sensitivity;
        this.isAllDay = eventVO.isAllDay;
        this.isCancelled = eventVO.isCancelled;
        this.isOrganizer = eventVO.isOrganizer;
        this.seriesMasterId = eventVO.seriesMasterId;
        this.showAs = eventVO.showAs;
        this.type = eventVO.type;
        if (eventVO.responseStatus != null) {
            this.responseStatus = new StatusItem(eventVO.responseStatus);
        }
        if (eventVO.location != null) {
            this.location = new LocationItem(eventVO.location);
        }
        this.organizer = new RecipientItem(accountId, eventVO.organizer);
    }

    /**
     * Maps a stored record; when a start time exists, headId is derived from its time in seconds,
     * otherwise it stays 0. body, start, end, responseStatus, location and organizer are each
     * built only when the record has them, so any of these may be null.
     */
    public EventItem(EventRecord eventRecord) {
        this.id = eventRecord.getId();
        this.createdDateTime = eventRecord.getCreatedDateTime();
        this.lastModifiedDateTime = eventRecord.getLastModifiedDateTime();
        this.attachments = AttachmentItem.from(eventRecord.getAttachments());
        this.attendees = AttendeeItem.from(eventRecord.getAttendees());
        if (eventRecord.getBody() != null) {
            this.body = new MessageItem.Body(eventRecord.getBody());
        }
        this.bodyPreview = eventRecord.getBodyPreview();
        if (eventRecord.getStart() != null) {
            this.start = new TimeItem(eventRecord.getStart());
            this.headId = DateUtils2.getHeadId(start.getTimeInSecond());
        }
        if (eventRecord.getEnd() != null) {
            this.end = new TimeItem(eventRecord.getEnd());
        }
        this.hasAttachments = eventRecord.hasAttachments();
        this.iCalUId = eventRecord.getICalUId();
        this.reminderMinutesBeforeStart = eventRecord.getReminderMinutesBeforeStart();
        this.isReminderOn = eventRecord.isReminderOn();
        this.subject = eventRecord.getSubject();
        this.importance = eventRecord.getImportance();
        this.sensitivity = eventRecord.getSensitivity();
        this.isAllDay = eventRecord.isAllDay();
        this.isCancelled = eventRecord.isCancelled();
        this.isOrganizer = eventRecord.isOrganizer();
        this.seriesMasterId = eventRecord.getSeriesMasterId();
        this.showAs = eventRecord.getShowAs();
        this.type = eventRecord.getType();
        if (eventRecord.getResponseStatus() != null) {
            this.responseStatus = new StatusItem(eventRecord.getResponseStatus());
        }
        if (eventRecord.getLocation() != null) {
            this.location = new LocationItem(eventRecord.getLocation());
        }
        if (eventRecord.getOrganizer() != null) {
            this.organizer = new RecipientItem(eventRecord.getOrganizer());
        }
        this.accountId = eventRecord.getAccountId();
        this.calendarId = eventRecord.getCalendarId();
    }

    /**
     * Returns an empty list, never null, for null or empty input; otherwise one item per record in
     * the same order.
     */
    public static List<EventItem> convertFrom(List<EventRecord> eventRecords) {
        List<EventItem> itemList = new ArrayList<>();
        if (eventRecords != null && !eventRecords.isEmpty()) {
            for (EventRecord record : eventRecords) {
                itemList.add(new EventItem(record));
            }
        }
        return itemList;
    }

    /**
     * this(eventRecord) runs first and may set headId from the start time; the next line then
     * overwrites it with the key-based value, so the key always wins.
     */
    public EventItem(EventRecord eventRecord, int key) {
        this(eventRecord);
        this.headId = DateUtils2.getHeadId(key);
    }

    /**
     * Sorts by headId, then by start time in seconds. With headIds 5 and 5 and starts 100 and 200
     * it returns -1; with headIds 6 and 5 it returns 1 without reading start, which is only read
     * when headIds tie.
     */
    @Override
    public int compareTo(EventItem another) {
        if (this.headId > another.headId)
            return 1;
        if (this.headId < another.headId)
            return -1;
        if (this.start.getTimeInSecond() > another.start.getTimeInSecond())
            return 1;
        if (this.start.getTimeInSecond() < another.start.getTimeInSecond())
            return -1;

        return 0;
    }

    /**
     * Puts the account owner first in attendees. When the account is not the organizer, the
     * attendee whose address matches the account's email moves to index 0; when it is, a new
     * attendee built from organizer is inserted at index 0, so each further call adds another such
     * entry. Nothing happens when organizer is null.
     */
    public void updateListAttendeeByOwner() {
        if (this.organizer == null) {
            return;
        }
        if (!this.isOrganizer) {
            AccountItem accountItem = AccountUtil.getAccount(this.accountId);
            AttendeeItem ownerAttendee = null;
            for (AttendeeItem item : this.attendees) {
                if (TextUtils.equals(item.emailAddress.address, accountItem.getEmail())) {
                    // The loop breaks right after removing, because for list types such as
                    // ArrayList, iterating on after a removal throws
                    // ConcurrentModificationException.
                    this.attendees.remove(item);
                    ownerAttendee = item;
                    break;
                }
            }
            if (ownerAttendee != null) {
                this.attendees.add(0, ownerAttendee);
            }
        } else {
            this.attendees.add(0, new AttendeeItem(organizer));
        }
    }
}
