/*
 * Gson model of one part: its id, MIME type, header pairs and body. The JSON key "headers" is read
 * into headerPart.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class PartVO extends ODataCollection{
    @SerializedName("partId")
    public String partId;

    @SerializedName("mimeType")
    public String mimeType;

    @SerializedName("headers")
    public List<NameValueVO> headerPart;

    @SerializedName("body")
    public GBodyVO body;
}
