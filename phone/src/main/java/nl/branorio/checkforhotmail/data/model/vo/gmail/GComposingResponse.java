/*
 * Maps a reply giving the created message's id, its threadId and the labelIds applied to it.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GComposingResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("threadId")
    public String threadId;

    @SerializedName("labelIds")
    public List<String> labelIds;
}
