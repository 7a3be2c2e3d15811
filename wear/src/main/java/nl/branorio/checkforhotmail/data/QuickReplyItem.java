package nl.branorio.checkforhotmail.data;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * One quick-reply text as the phone writes it under /wear/replies ({"data": text}); selected marks
 * the row the user picked.
 */
public class QuickReplyItem extends BaseItem {
    @SerializedName("data")
    private String content;
    private boolean selected;

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
