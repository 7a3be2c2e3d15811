package nl.branorio.checkforhotmail.module.wear.model;

import com.google.gson.annotations.SerializedName;

/**
 * A snooze from the watch (action "snoozeMessage"): the mail and the time it comes back, in
 * milliseconds.
 */
public class SendMessageData {

    @SerializedName("messageId")
    public String messageId;

    @SerializedName("timeSchedule")
    public long snoozeTime;
}
