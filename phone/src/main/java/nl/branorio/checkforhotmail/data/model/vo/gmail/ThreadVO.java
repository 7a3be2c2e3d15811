/*
 * Gson model that pairs a thread id and historyId with lists of GHistoryStateVO entries for
 * messages added and deleted and labels added and removed. It extends ODataCollection typed to
 * GMessageVO.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class ThreadVO extends ODataCollection<GMessageVO> {
    @SerializedName("id")
    public String id;

    @SerializedName("historyId")
    public String historyId;

    @SerializedName("messagesAdded")
    public List<GHistoryStateVO> messagesAdded;

    @SerializedName("messagesDeleted")
    public List<GHistoryStateVO> messagesDeleted;

    @SerializedName("labelsAdded")
    public List<GHistoryStateVO> labelsAdded;

    @SerializedName("labelsRemoved")
    public List<GHistoryStateVO> labelsRemoved;
}
