/*
 * Gson model of an upload reply: it can describe the finished item through id, name, dates, size
 * and parent, or list the byte ranges still expected.
 */
package nl.branorio.checkforhotmail.data.model.vo.drive;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadResponseVO {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("createdDateTime")
    public String createdDateTime;
    @SerializedName("lastModifiedDateTime")
    public String lastModifiedDateTime;

    @SerializedName("size")
    public long size;

    @SerializedName("parentReference")
    public ParentReferenceVO parentReference;

    @SerializedName("nextExpectedRanges")
    public List<String>  nextExpectedRanges;

    /**
     * Treats the upload as complete exactly when the reply carried an id; each call also logs the
     * toString summary at error level.
     */
    public boolean isFinal(){
        Log.e("isFinal", toString());
        return id != null;
    }

    @Override
    public String toString() {
        return name +" "+ size +" "+ parentReference;
    }
}
