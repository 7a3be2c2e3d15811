/*
 * Copies the response and its time as text from either the server's StatusVO or the app's
 * StatusItem. The empty constructor and setters let EventRecord.copyAsOccurrence clone a status.
 * Each event and each attendee holds its own row, and EventRecord.deleteLocal deletes it.
 */
package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.StatusItem;
import nl.branorio.checkforhotmail.data.model.vo.StatusVO;

/**
 * A stored response status: the ResponseType name and the time of the response.
 */
public class StatusEntity extends RealmObject {

    private String response;

    private String time;

    public StatusEntity() {
    }

    /**
     * vo is dereferenced without a check, so callers test for null first, as AttendeeEntity and
     * EventRecord do.
     */
    public StatusEntity(StatusVO vo) {
        this.response = vo.response;
        this.time = vo.time;
    }

    public StatusEntity(StatusItem item) {
        this.response = item.response;
        this.time = item.time;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
