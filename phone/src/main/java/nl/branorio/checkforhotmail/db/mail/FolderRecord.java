/*
 * Holds one mail folder's name, parent, counts and flags. Every field is copied from a FolderItem
 * through update(), which the constructor calls and which can also refresh a row. fromList turns a
 * list of items into an unmanaged RealmList for the account's folder list.
 */
package nl.branorio.checkforhotmail.db.mail;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.FolderItem;

/**
 * A stored mail folder (or Gmail label) of an account; it lives in AccountRealm.folders.
 */
public class FolderRecord extends RealmObject {

    /**
     * Primary key, so each folder id maps to one stored row.
     */
    @PrimaryKey
    private String id;

    private String displayName;

    /**
     * A plain id rather than a Realm link, so the folder tree is rebuilt by matching this value
     * against other folders' ids.
     */
    private String parentFolderId;

    private int childFolderCount;

    private int unreadItemCount;

    private int totalItemCount;

    private String wellKnownName;

    private int type;

    private int order;

    private boolean isHidden;

    public FolderRecord() {
    }

    public FolderRecord(FolderItem item) {
        update(item);
    }

    /**
     * Overwrites every field, including id, with the item's values. A null item throws
     * NullPointerException on the first line.
     */
    public void update(FolderItem item) {
        this.id = item.id;
        this.displayName = item.displayName;
        this.parentFolderId = item.parentFolderId;
        this.childFolderCount = item.childFolderCount;
        this.unreadItemCount = item.unreadItemCount;
        this.totalItemCount = item.totalItemCount;
        this.wellKnownName = item.wellKnownName;
        this.type = item.type;
        this.order = item.order;
        this.isHidden = item.isHidden;
    }

    /**
     * Null gives an empty list.
     */
    public static RealmList<FolderRecord> fromList(List<FolderItem> items) {
        // Created with new, so the list and its records are unmanaged until a caller stores them.
        RealmList<FolderRecord> result = new RealmList<>();
        if (items != null) {
            // Keeps the items' order, and adds one record per item even when ids repeat.
            for (FolderItem item : items) {
                result.add(new FolderRecord(item));
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public int getChildFolderCount() {
        return childFolderCount;
    }

    public int getUnreadItemCount() {
        return unreadItemCount;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public String getWellKnownName() {
        return wellKnownName;
    }

    public void setWellKnownName(String wellKnownName) {
        this.wellKnownName = wellKnownName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public boolean isHidden() {
        return isHidden;
    }
}
