/*
 * Holds a response value and a time string, copied from a stored entity or a value object. They
 * can also be built from a response type, which stores the enum constant's name and the current
 * time formatted by DateUtils2.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

import nl.branorio.checkforhotmail.db.event.StatusEntity;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.vo.StatusVO;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class StatusItem implements Serializable {

    @Expose
    public String response;

    @Expose
    public String time;

    public StatusItem(StatusEntity entity) {
        this.response = entity.getResponse();
        this.time = entity.getTime();
    }

    public StatusItem(StatusVO status) {
        this.response = status.response;
        this.time = status.time;
    }

    public StatusItem(OutlookField.Event.ResponseType type) {
        this.response = type.name();
        this.time = DateUtils2.formatDateTime(new Date());
    }
}
