/*
 * Copies the response text and time from a StatusEntity into fields that Gson writes under the
 * keys Response and Time.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.db.event.StatusEntity;

public class StatusVO {

    @SerializedName("Response")
    public String response;

    @SerializedName("Time")
    public String time;

    public StatusVO(StatusEntity status){
        response = status.getResponse();
        time = status.getTime();
    }

}
