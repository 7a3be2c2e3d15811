/*
 * Gson maps one attachment's JSON fields onto this class. Size and content bytes are also read
 * from the lowercase "size" and "data" keys, so both payload spellings fill the same field.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;

public class AttachmentItemVO {
    @SerializedName("Id")
    public String id;
    @SerializedName("@odata.type")
    public String dataType;
    @SerializedName("Name")
    public String name;
    @SerializedName("ContentType")
    public String contentType;
    @SerializedName(
            value = "Size",
            alternate = "size"
    )
    public long size;
    @SerializedName("IsInline")
    public boolean isInline;
    @SerializedName("ContentId")
    public String contentId;
    @SerializedName(
            value = "ContentBytes",
            alternate = "data"
    )
    public String contentBytes;

    /**
     * Copies every field except id from the item. The receiver keeps its own id while taking on
     * the item's name, type, size, inline data and bytes.
     */
    public void updateIgnoreId(AttachmentItem i) {
        dataType = i.dataType;
        name = i.name;
        contentType = i.contentType;
        size = i.size;
        isInline = i.isInline;
        contentId = i.contentId;
        contentBytes = i.contentBytes;
    }
}
