package nl.branorio.checkforhotmail.module.setting;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;

/**
 * An account row of a choice list (widget accounts, sender account, contact filters), with its
 * checked state.
 */
public class AccountListItem extends BaseItem {

    private boolean selected;

    private final AccountItem account;

    public AccountListItem(boolean selected, AccountItem account) {
        this.selected = selected;
        this.account = account;
    }

    public AccountItem getAccount() {
        return account;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only a mail account row (view type 1) or the device contacts row (view type 2) can be
     * chosen; any other row (a separator, "all accounts") is shown dimmed.
     */
    public boolean isEnabled() {
        return account != null && (account.viewType == 1 || account.viewType == 2);
    }
}
