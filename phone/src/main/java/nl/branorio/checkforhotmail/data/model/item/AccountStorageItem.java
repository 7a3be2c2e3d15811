/*
 * Holds a storage account's identity, token, folder list and root item. It is built either from a
 * fresh sign-in, with a token, profile and storage value object, or from a stored realm record.
 * The Expose-marked fields are the ones Gson reads and writes when Expose filtering is on.
 * updateToken changes the held TokenItem in place and then hands the whole object to
 * AccountUtil.save, so a token refresh is persisted together with the rest of the account.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.account.AccountStorageRealm;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.util.AccountUtil;

/**
 * Drive storage account. Both constructors set the OUTLOOK type, since the realm record does not
 * carry one.
 */
public class AccountStorageItem extends BaseItem implements Serializable {
    @Expose
    private String         id;
    @Expose
    private String         name;
    @Expose
    private String         email;
    @Expose
    private TokenItem      token;
    @Expose
    private List<StorageItem> folders;

    /**
     * Top of the storage tree, built from the storage value object on sign-in or from the stored
     * root record.
     */
    @Expose
    private StorageItem rootItem;

    /**
     * Not marked with Expose, so Gson with Expose filtering neither writes nor reads it. After
     * such a round trip it is null until set again.
     */
    public AccountType accountType;

    public AccountStorageItem() {
    }

    /**
     * Identity comes from the storage-specific profile fields. folders stays null until it is set.
     */
    public AccountStorageItem(TokenItem newToken, OutlookProfileVO info, StorageVO storageVO) {
        this.id = info.getAccountStorageId();
        this.name = info.getAccountStorageName();
        this.email = info.getAccountStorageEmail();
        this.token = newToken;
        this.rootItem = new StorageItem(storageVO);
        this.accountType = AccountType.OUTLOOK;
    }

    public AccountStorageItem(AccountStorageRealm realm) {
        this.id = realm.getId();
        this.name = realm.getName();
        this.email = realm.getEmail();
        // The stored token record is wrapped in a new TokenItem, so later token changes go through
        // this item.
        this.token = new TokenItem(realm.getToken());
        // StorageItem.from converts the stored folder records one by one.
        this.folders = StorageItem.from(realm.getFolders());
        this.rootItem = new StorageItem(realm.getRootItem());
        this.accountType = AccountType.OUTLOOK;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public TokenItem getToken() {
        return token;
    }

    public void setToken(TokenItem token) {
        this.token = token;
    }

    /**
     * Live list, and may be null.
     */
    public List<StorageItem> getFolders() {
        return folders;
    }

    public void setFolders(List<StorageItem> folders) {
        this.folders = folders;
    }

    public StorageItem getRootItem() {
        return rootItem;
    }

    public void setRootItem(StorageItem rootItem) {
        this.rootItem = rootItem;
    }

    /**
     * Updates the token in place, then persists the whole account.
     */
    public void updateToken(TokenVO tokenVO) {
        // Needs a non-null token. The no-argument constructor leaves it null, so setToken must run
        // before this.
        token.update(tokenVO);
        // save
        AccountUtil.save(this);
    }
}
