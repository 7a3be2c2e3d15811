/*
 * Request body whose displayName field is sent under the JSON key name when creating a label.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

public class CreateLabelVO {

    @SerializedName("name")
    public String displayName;

    public CreateLabelVO(String displayName) {
        this.displayName = displayName;
    }
}
