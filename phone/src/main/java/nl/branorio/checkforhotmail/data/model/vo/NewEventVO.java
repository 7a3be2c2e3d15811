/*
 * Converts a stored EventRecord into the JSON body for creating an event, copying subject, all-day
 * flag, start, end and attendees directly. Reminder values are copied only when the reminder is
 * on; otherwise they keep false and 0. Body and location are built only when the record has them,
 * and stay null otherwise.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.db.event.EventRecord;

public class NewEventVO {

  @SerializedName("Subject") public String subject;
  @SerializedName("IsAllDay") public boolean isAllDay;
  @SerializedName("IsReminderOn") public boolean isReminderOn;
  @SerializedName("ReminderMinutesBeforeStart") public int reminderMinutesBeforeStart;

  @SerializedName("Start") public TimeVO start;
  @SerializedName("End") public TimeVO end;
  @SerializedName("Location") public LocationVO location;
  @SerializedName("Body") public MessageBodyVO body;
  @SerializedName("Attendees") public List<AttendeeVO> attendees;

  public NewEventVO(EventRecord r) {
    this.subject = r.getSubject();
    this.isAllDay = r.isAllDay();
    this.start = new TimeVO(r.getStart());
    this.end = new TimeVO(r.getEnd());
    this.attendees = AttendeeVO.from(r.getAttendees());
    if (r.isReminderOn()) {
      this.isReminderOn = r.isReminderOn();
      this.reminderMinutesBeforeStart = r.getReminderMinutesBeforeStart();
    }
    if (r.getBody() != null) {
      this.body = new MessageBodyVO(r.getBody().getContentType(), r.getBody().getContent());
    }
    if (r.getLocation() != null) {
      this.location = new LocationVO(r.getLocation());
    }
  }
}
