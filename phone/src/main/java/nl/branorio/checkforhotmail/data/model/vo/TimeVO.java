/*
 * Builds a serializable DateTime and TimeZone pair from a TimeEntity.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.db.event.TimeEntity;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class TimeVO {

    @SerializedName("DateTime")
    public String dateTime;

    @SerializedName("TimeZone")
    public String timeZone;

    public TimeVO(TimeEntity time){
        // The entity's date-time goes through DateUtils2.toIsoDateTime before it is stored, while
        // the time zone is copied unchanged.
        dateTime = DateUtils2.toIsoDateTime(time.getDateTime());
        timeZone =time.getTimeZone();
    }
}
