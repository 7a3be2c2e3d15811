package nl.branorio.checkforhotmail.data;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * One snooze choice: its kind (SnoozePresenter's SNOOZE_* codes), its label and the time it snoozes
 * to in milliseconds; selected marks the row the user picked.
 */
public class SnoozeItem extends BaseItem {
    private final int type;
    private final String content;
    private final long time;
    private boolean selected;

    public SnoozeItem(int type, String content, long time) {
        this.type = type;
        this.content = content;
        this.time = time;
        selected = false;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
