package nl.branorio.checkforhotmail.module.wear.model;

import com.google.gson.annotations.SerializedName;

/**
 * A quick reply from the watch (action "replyMessage"): the mail answered, its account, whether to
 * reply to all, and the text.
 */
public class QuickReplyData {

    @SerializedName("id")
    public String messageId;

    @SerializedName("accountId")
    public String accountId;

    @SerializedName("isReplyAll")
    public boolean replyAll;

    @SerializedName("replyContent")
    public String content;
}
