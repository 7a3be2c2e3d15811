package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.TimeItem;
import nl.branorio.checkforhotmail.data.model.vo.TimeVO;
import nl.branorio.checkforhotmail.util.DateUtils2;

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

    /**
     * The seconds are computed as TimeItem(TimeVO) does.
     */
    public TimeEntity(TimeVO vo) {
        this.dateTime = vo.dateTime;
        this.timeZone = vo.timeZone;
        this.timeInSeconds = DateUtils2.parseToSecondsInZone(vo.dateTime, vo.timeZone);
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
