/*
 * Pairs a GMessageVO with the labelIds list that arrives beside it.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GHistoryStateVO {

    @SerializedName("message")
    public GMessageVO message;

    @SerializedName("labelIds")
    public List<String> labelIds;

}
