/*
 * Holds the profile fields read from JSON by Gson. Each field is marked with @Expose(serialize =
 * false), so it is left out of written JSON whenever Gson is set to honour Expose.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GmailProfileVO {
    @Expose(serialize = false)
    @SerializedName("email")
    public String email;

    @Expose(serialize = false)
    @SerializedName("id")
    public String id;

    @Expose(serialize = false)
    @SerializedName("picture")
    public String picture;

    @Expose(serialize = false)
    @SerializedName("name")
    public String name;
}
