package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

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

    /**
     * The date-time text is the item's seconds written as wall time in its time zone, as the API
     * gives it.
     */
    public TimeEntity(TimeItem item) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(item.timeZone == null ? "UTC" : item.timeZone));
        this.dateTime = format.format(DateUtils2.secondsToDate(item.timeInSeconds));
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
