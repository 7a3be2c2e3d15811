/*
 * Realm record of a OneDrive account. It holds the sign-in token, a link to the cached root item
 * and a list of cached folders. Every field is filled through setters, because no constructor
 * copies from an item.
 */
package nl.branorio.checkforhotmail.db.account;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import nl.branorio.checkforhotmail.db.drive.CachedOneDriveFile;

/**
 * A stored OneDrive account: its token, its root item and its folders.
 */
public class AccountStorageRealm extends RealmObject {

    /**
     * Primary key: ids must be unique among the stored storage accounts.
     */
    @PrimaryKey
    private String id;

    private String name;

    private String email;

    private TokenEntity token;

    /**
     * A link to a CachedOneDriveFile object, which Realm stores as its own record.
     */
    private CachedOneDriveFile rootItem;

    /**
     * Null until setFolders is called, since the constructor creates no list.
     */
    private RealmList<CachedOneDriveFile> folders;

    public AccountStorageRealm() {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public TokenEntity getToken() {
        return token;
    }

    public void setToken(TokenEntity token) {
        this.token = token;
    }

    public CachedOneDriveFile getRootItem() {
        return rootItem;
    }

    public void setRootItem(CachedOneDriveFile rootItem) {
        this.rootItem = rootItem;
    }

    public RealmList<CachedOneDriveFile> getFolders() {
        return folders;
    }

    public void setFolders(RealmList<CachedOneDriveFile> folders) {
        this.folders = folders;
    }
}
