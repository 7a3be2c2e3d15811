/*
 * Holds one account's type, id and email as a list item, plus a selection flag that starts false
 * and is set by the account picker when the user taps a row.
 */
package nl.branorio.checkforhotmail.data;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

public class AccountItem extends BaseItem {
    private String type;
    private String id;
    private String email;
    /**
     * Only field that changes after construction; the constructor fixes the other three.
     */
    private boolean selected;

    public AccountItem(String type, String id, String email) {
        this.type = type;
        this.id = id;
        this.email = email;
        selected = false;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
