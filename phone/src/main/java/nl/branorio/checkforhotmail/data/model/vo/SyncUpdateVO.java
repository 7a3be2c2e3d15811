/*
 * Gson model holding a read flag, kept as a string, and a list of single-value extended property
 * items.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncUpdateVO {

    @SerializedName("IsRead")
    public String isRead;

    @SerializedName("SingleValueExtendedProperties")
    public List<SingleValueExtendedPropertyItemVO> singleValueExtendedProperties;


}
