/*
 * Wraps the attachment list that Gson reads from a JSON "value" array.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttachmentVO {
    @SerializedName("value")
    public List<AttachmentItemVO> items;
}
