package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.TimeItem;

/**
 * A stored event time: the API date-time text with its time zone, and the same moment in seconds,
 * which queries compare ("start.timeInSeconds", "end.timeInSeconds").
 */
public class TimeEntity extends RealmObject {

    private String dateTime;

    private String timeZone;

    private int timeInSeconds;

    public TimeEntity() {
    }

    public TimeEntity(TimeItem item) {
        this.timeZone = item.timeZone;
        this.timeInSeconds = item.timeInSeconds;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public void setTimeInSeconds(int timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }
}
