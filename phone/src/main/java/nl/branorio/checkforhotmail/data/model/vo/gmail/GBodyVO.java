/*
 * Maps a message-part body with its size, data string and attachmentId, extending the raw
 * ODataCollection type.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class GBodyVO extends ODataCollection{

    @SerializedName("size")
    public int size;

    @SerializedName("data")
    public String data;

    @SerializedName("attachmentId")
    public String attachmentId;
}
