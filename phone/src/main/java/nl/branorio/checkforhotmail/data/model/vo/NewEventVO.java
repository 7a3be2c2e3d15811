package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

import java.util.List;

import nl.branorio.checkforhotmail.db.calendar.EventRecord;

public class NewEventVO {

  @c_2(a = "Subject") public String subject;
  @c_2(a = "IsAllDay") public boolean isAllDay;
  @c_2(a = "IsReminderOn") public boolean isReminderOn;
  @c_2(a = "ReminderMinutesBeforeStart") public int reminderMinutesBeforeStart;

  @c_2(a = "Start") public TimeVO start;
  @c_2(a = "End") public TimeVO end;
  @c_2(a = "Location") public LocationVO location;
  @c_2(a = "Body") public MessageBodyVO body;
  @c_2(a = "Attendees") public List<AttendeeVO> attendees;

  /**
   * Builds a create-event body from a stored record. Start, end and attendees are always set.
   */
  public NewEventVO(EventRecord r) {
    this.subject = r.getSubject();
    this.isAllDay = r.isAllDay();
    this.start = new TimeVO(r.getStart());
    this.end = new TimeVO(r.getEnd());
    this.attendees = AttendeeVO.from(r.getAttendees());
    // When the reminder is off, both fields keep their defaults, false and 0, so a stored minute
    // count is not sent.
    if (r.isReminderOn()) {
      this.isReminderOn = r.isReminderOn();
      this.reminderMinutesBeforeStart = r.getReminderMinutesBeforeStart();
    }
    // Body and location stay null when the record has none.
    if (r.getBody() != null) {
      this.body = new MessageBodyVO(r.getBody().getContentType(), r.getBody().getContent());
    }
    if (r.getLocation() != null) {
      this.location = new LocationVO(r.getLocation());
    }
  }
}
