/*
 * Wraps one display name, which Gson writes under "DisplayName" and which is set only through the
 * constructor.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

public class CreateFolderVO {
    @SerializedName("DisplayName")
    public String displayName;

    public CreateFolderVO(String displayName) {
        this.displayName = displayName;
    }
}
