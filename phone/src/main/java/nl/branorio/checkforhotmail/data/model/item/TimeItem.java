/*
 * Holds a time in seconds together with its time zone. From a stored entity both values are
 * copied; from a value object, DateUtils2 parses the date-time string within the given zone to get
 * the seconds.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import nl.branorio.checkforhotmail.db.event.TimeEntity;
import nl.branorio.checkforhotmail.data.model.vo.TimeVO;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class TimeItem implements Serializable {

    @Expose
    public int timeInSeconds;

    @Expose
    public String timeZone;

    public TimeItem(TimeEntity entity) {
        this.timeInSeconds = entity.getTimeInSeconds();
        this.timeZone = entity.getTimeZone();
    }

    public TimeItem(TimeVO vo) {
        this.timeInSeconds = DateUtils2.parseToSecondsInZone(vo.dateTime, vo.timeZone);
        this.timeZone = vo.timeZone;
    }

    public int getTimeInSecond() {
        return this.timeInSeconds;
    }
}
