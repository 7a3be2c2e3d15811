/*
 * Holds one name and value pair, used as a header entry by PayloadVO and PartVO.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

public class NameValueVO {
    @SerializedName("name")
    public String name;

    @SerializedName("value")
    public String value;
}
