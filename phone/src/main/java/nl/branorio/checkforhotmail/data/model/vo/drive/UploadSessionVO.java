/*
 * Holds an upload session's uploadUrl and the byte ranges still expected, kept as raw strings.
 */
package nl.branorio.checkforhotmail.data.model.vo.drive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadSessionVO {

    @SerializedName("uploadUrl")
    public String uploadUrl;

    @SerializedName("nextExpectedRanges")
    public List<String>  nextExpectedRanges;

}
