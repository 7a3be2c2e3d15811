package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * One quick reply text. The list is kept in the preferences under "key_quick_replies" as JSON
 * ([{"data": "..."}]) and sent to the watch in that same form.
 */
public class QuickReplyItem extends BaseItem {

    @SerializedName("data")
    private String data;

    public QuickReplyItem(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
