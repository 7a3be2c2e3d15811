package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.a.a.a_2;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills each field from the JSON key of the same name; a field stays null when its key is
 * absent.
 */
public class GmailProfileVO {
    @a_2(a = false)
    @SerializedName("email")
    public String email;

    @a_2(a = false)
    @SerializedName("id")
    public String id;

    @a_2(a = false)
    @SerializedName("picture")
    public String picture;

    @a_2(a = false)
    @SerializedName("name")
    public String name;
}
