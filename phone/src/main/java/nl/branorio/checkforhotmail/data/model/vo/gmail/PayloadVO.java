/*
 * Gson model of a payload tree, in which each node carries headers and a body and may nest child
 * PayloadVO parts. getHeaderValue looks up one header on this node only.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class PayloadVO extends ODataCollection {
    @SerializedName("partId")
    public String partId;

    @SerializedName("filename")
    public String filename;

    @SerializedName("mimeType")
    public String mimeType;

    @SerializedName("headers")
    public List<NameValueVO> headers;

    @SerializedName("body")
    public GBodyVO body;

    @SerializedName("parts")
    public List<PayloadVO> parts;

    /**
     * Matches names without regard to case and returns the first match, so "subject" finds
     * "Subject". Returns null when headers are null or empty, or when no name matches.
     */
    public String getHeaderValue(String headerName) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }

        for (NameValueVO header : headers) {
            if (TextUtils.equals(header.name.toLowerCase(), headerName.toLowerCase())) {
                return header.value;
            }
        }
        return null;
    }
}
