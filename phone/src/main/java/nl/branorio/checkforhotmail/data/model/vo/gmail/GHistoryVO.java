/*
 * Adapts a history page to the AllMessageDAO view shared with GMailVO. The values are ThreadVO
 * items held by ODataCollection, nextPageToken is returned as the next link and historyId as the
 * delta link, so paging and delta code can treat both response kinds alike.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.api.response.ODataCollection;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;

public class GHistoryVO extends ODataCollection<ThreadVO> implements AllMessageDAO<ThreadVO>{

    @SerializedName("historyId")
    public String historyId;

    @SerializedName("nextPageToken")
    public String nextPageToken;

    @Override
    public List<ThreadVO> getValues() {
        return values;
    }

    @Override
    public String getNextLink() {
        return nextPageToken;
    }

    @Override
    public String getDeltaLink() {
        return historyId;
    }

}
