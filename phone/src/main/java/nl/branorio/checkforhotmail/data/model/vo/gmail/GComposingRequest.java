/*
 * Request body carrying only a thread id.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;

public class GComposingRequest {

    @SerializedName("threadId")
    public String threadId;

    public GComposingRequest(String threadId){
        // A null or empty id stays null rather than being encoded; any other value goes through
        // ContentBytesUtils.encode first.
        this.threadId = DataUtils.isEmpty(threadId) ? null : ContentBytesUtils.encode(threadId);
    }
}
