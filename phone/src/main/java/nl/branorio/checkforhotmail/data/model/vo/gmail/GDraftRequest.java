/*
 * Draft request body: an id, which the constructor leaves null, and a nested message that holds
 * only a thread id.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;

public class GDraftRequest {

    @SerializedName("id")
    public String id;

    @SerializedName("message")
    public Message message;

    public static class Message {

        @SerializedName("threadId")
        public String threadId;

        public Message(String threadId) {
            // Same rule as GComposingRequest: a null or empty thread id stays null, and any other
            // value is passed through ContentBytesUtils.encode.
            this.threadId = DataUtils.isEmpty(threadId) ? null : ContentBytesUtils.encode(threadId);
        }
    }

    public GDraftRequest(String threadId) {
        this.message = new Message(threadId);
    }
}
