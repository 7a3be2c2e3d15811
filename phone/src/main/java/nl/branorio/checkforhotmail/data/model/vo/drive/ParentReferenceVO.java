/*
 * Gson model of a parent folder with id, name and path; toString joins path and name with one
 * space, printing null for a missing part.
 */
package nl.branorio.checkforhotmail.data.model.vo.drive;

import com.google.gson.annotations.SerializedName;

public class ParentReferenceVO {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("path")
    public String path;

    @Override
    public String toString() {
        return path +" "+ name;
    }
}
