/*
 * Holds a user id together with that user's account list and account storage list. The one- and
 * two-argument constructors start with empty mutable lists, and the two-argument one adds the
 * given account. The three-argument constructor stores the lists it is given as they are, so they
 * may be null. The getters return the stored lists themselves, not copies, so callers that change
 * them change this profile.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

public class ProfileItem extends BaseItem implements Serializable {

    @Expose
    private String userId;

    @Expose
    private List<AccountItem> accounts;

    @Expose
    private List<AccountStorageItem> accountStorages;

    public ProfileItem(String userId) {
        this.userId = userId;
        this.accounts = new ArrayList<>();
        this.accountStorages = new ArrayList<>();
    }

    public ProfileItem(String userId, AccountItem account) {
        this(userId);
        this.accounts.add(account);
    }

    public ProfileItem(String userId, List<AccountItem> accounts, List<AccountStorageItem> accountStorages) {
        this.userId = userId;
        this.accounts = accounts;
        this.accountStorages = accountStorages;
    }

    public List<AccountItem> getAccounts() {
        return this.accounts;
    }

    public void setAccounts(List<AccountItem> accounts) {
        this.accounts = accounts;
    }

    public String getUserId() {
        return this.userId;
    }

    public List<AccountStorageItem> getAccountStorages() {
        return this.accountStorages;
    }

    public void setAccountStorages(List<AccountStorageItem> accountStorages) {
        this.accountStorages = accountStorages;
    }
}
