package nl.branorio.checkforhotmail.module.setting.swipeactions;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * One choice of the swipe-action picker: its value (OutlookField.SwipeAction, what the preference
 * stores), its title and icon, and whether it is the one picked.
 */
public class SwipeAction extends BaseItem {

    private final int value;
    private final String title;
    private final int iconRes;
    private boolean selected;

    public SwipeAction(int value, String title, int iconRes, boolean selected) {
        this.value = value;
        this.title = title;
        this.iconRes = iconRes;
        this.selected = selected;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
