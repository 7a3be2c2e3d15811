package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One armed alarm of a scheduled mail or an event reminder: when it fires (millis). The alarms are
 * kept so that they can be armed again after a reboot.
 */
public class ScheduledDataItem implements Serializable {

    @Expose
    private long time;

    public ScheduledDataItem(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
