/*
 * Gson maps a calendar event from JSON, including change-feed entries that carry only the
 * lowercase "id" and "reason" keys. Helpers pull the calendar id out of the navigation link and
 * the event id out of a CalendarView('...') wrapper. isChangeItem also sorts out entries that have
 * none of the core event fields.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventVO {
    @SerializedName("Body")
    public MessageBodyVO body;
    @SerializedName("BodyPreview")
    public String bodyPreview;
    @SerializedName("CreatedDateTime")
    public String createdDateTime;
    @SerializedName("End")
    public TimeVO end;
    @SerializedName("HasAttachments")
    public boolean hasAttachments;
    @SerializedName("Id")
    public String id;
    @SerializedName("Importance")
    public String importance;
    @SerializedName("IsAllDay")
    public boolean isAllDay;
    @SerializedName("IsCancelled")
    public boolean isCancelled;
    @SerializedName("IsOrganizer")
    public boolean isOrganizer;
    @SerializedName("IsReminderOn")
    public boolean isReminderOn;
    @SerializedName("LastModifiedDateTime")
    public String lastModifiedDateTime;
    @SerializedName("ReminderMinutesBeforeStart")
    public int reminderMinutesBeforeStart;
    @SerializedName("Sensitivity")
    public String sensitivity;
    @SerializedName("SeriesMasterId")
    public String seriesMasterId;
    @SerializedName("ShowAs")
    public String showAs;
    @SerializedName("Start")
    public TimeVO start;
    @SerializedName("Subject")
    public String subject;
    @SerializedName("Type")
    public String type;
    @SerializedName("Organizer")
    public RecipientVO organizer;
    @SerializedName("Location")
    public LocationVO location;
    @SerializedName("Attendees")
    public List<AttendeeVO> attendees;
    @SerializedName("ResponseStatus")
    public StatusVO responseStatus;
    @SerializedName("iCalUId")
    public String iCalUId;
    @SerializedName("Calendar@odata.navigationLink")
    public String calendarNavigationLink;

    @SerializedName("Attachments")
    public List<AttachmentItemVO> attachments;

    /**
     * These fields come from lowercase keys used by change entries, so normal events and change
     * entries can share this class.
     */
    @SerializedName("id")
    public String changedId;
    @SerializedName("reason")
    public String changedType;

    // Extracts the id between "Calendars('" and the closing "')" of the navigation link
    public String getCalendarId() {
        // The offset 11 is the length of "Calendars('", and the last two characters are dropped as
        // the closing "')". For example, "me/Calendars('C9')" gives "C9". A null or empty link, or
        // one without that marker, is returned unchanged.
        String result;
        if (TextUtils.isEmpty(calendarNavigationLink)) {
            result = calendarNavigationLink;
        } else {
            int startIndex = calendarNavigationLink.indexOf("Calendars('");
            if (startIndex != -1) {
                result = calendarNavigationLink.substring(startIndex + 11, calendarNavigationLink.length() - 2);
            } else {
                result = calendarNavigationLink;
            }
        }
        return result;
    }

    /**
     * An entry with both a changed id and a reason counts as a change. Otherwise, if isInvalid()
     * holds, it also counts, and changedType is set to "invalid". Calling this can therefore
     * modify the object.
     */
    public boolean isChangeItem() {
        boolean isValid = !TextUtils.isEmpty(changedId) && !TextUtils.isEmpty(changedType);
        if (!isValid) {
            if (isInvalid()) {
                isValid = true;
                changedType = "invalid";
            }
        }
        return isValid;
    }

    /**
     * True only when all six core fields (created time, body, organizer, iCalUId, start and end)
     * are null.
     */
    public boolean isInvalid() {
        return createdDateTime == null
                && body == null
                && organizer == null
                && iCalUId == null
                && start == null
                && end == null;
    }

    /**
     * Removes every "CalendarView('" and "')" piece. For example, "CalendarView('E7')" becomes
     * "E7". An empty id or one without that prefix is returned as it is.
     */
    public String getChangedId() {
        if (TextUtils.isEmpty(changedId)) {
            return changedId;
        }
        if (changedId.startsWith("CalendarView('")) {
            return changedId.replaceAll("CalendarView\\('|'\\)", "");
        }
        return changedId;
    }
}
