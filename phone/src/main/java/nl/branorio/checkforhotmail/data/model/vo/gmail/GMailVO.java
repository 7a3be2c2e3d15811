/*
 * Presents a page of GMessageVO results through AllMessageDAO, returning nextPageToken as the next
 * link.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.api.response.ODataCollection;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;

public class GMailVO extends ODataCollection<GMessageVO> implements AllMessageDAO<GMessageVO>{

    @SerializedName("nextPageToken")
    public String nextPageToken;

    @Override
    public List<GMessageVO> getValues() {
        return values;
    }

    @Override
    public String getNextLink() {
        return nextPageToken;
    }

    /**
     * This response type has no delta field, so the delta link is always null here.
     */
    @Override
    public String getDeltaLink() {
        return null;
    }
}
