/*
 * Maps a draft reply: the draft id and its message as a GComposingResponse.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

public class GDraftResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("message")
    public GComposingResponse message;

}
