/*
 * Maps an attachment reply: its data string and its size in a long.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

public class GAttachmentVO {

    @SerializedName("data")
    public String data;

    @SerializedName("size")
    public long size;
}
