/*
 * Holds one page of messages with its next-page and delta links. It exposes the inherited values
 * list and both links through AllMessageDAO, so callers can page through results without knowing
 * this concrete type.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.api.response.ODataCollection;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;

public class FolderMessageVO extends ODataCollection<MessageVO> implements AllMessageDAO<MessageVO> {
    @SerializedName("@odata.nextLink")
    public String nextLink;
    @SerializedName("@odata.deltaLink")
    public String deltaLink;

    /**
     * Returns the values list inherited from ODataCollection, not a copy.
     */
    @Override
    public List<MessageVO> getValues() {
        return values;
    }

    @Override
    public String getNextLink() {
        return nextLink;
    }

    @Override
    public String getDeltaLink() {
        return deltaLink;
    }
}
