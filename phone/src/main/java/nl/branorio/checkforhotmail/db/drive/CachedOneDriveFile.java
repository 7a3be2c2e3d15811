/*
 * Turns a OneDrive item into a Realm row with its own child rows: a parent reference, and either a
 * file facet (with a hash row) or a folder facet. It can be built from the app's ViewAllFilesItem,
 * with the folder it is shown in, or from the server's StorageVO, with the account it belongs to.
 * delete() removes the child rows before the item itself, because Realm removes only the object
 * deleteFromRealm is called on. Like any Realm delete, delete() and deleteAll must run inside a
 * write transaction.
 */
package nl.branorio.checkforhotmail.db.drive;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.util.DateUtils2;

/**
 * A OneDrive item kept for offline use. file is set for a file and folder for a folder;
 * parentReference.id is the folder it is listed in.
 */
public class CachedOneDriveFile extends RealmObject {

    /**
     * Primary key, so the Realm holds at most one cached row per item id.
     */
    @PrimaryKey
    private String id;

    private String accountId;

    private String name;

    private long size;

    private ParentReferenceEntity parentReference;

    private FileEntity file;

    private FolderEntity folder;

    private String downloadUrl;

    /**
     * Kept as an int. The StorageVO constructor converts the server's text with
     * DateUtils2.parseTimestamp, and the item constructor copies the item's value as it is.
     */
    private int lastModifiedDateTime;

    public CachedOneDriveFile() {
    }

    /**
     * The item made available offline, listed in the given folder.
     */
    public CachedOneDriveFile(ViewAllFilesItem item, String folderId) {
        this.id = item.id;
        this.accountId = item.accountId;
        this.name = item.name;
        this.size = item.size;
        // The parent id comes from the folderId argument, not from the item. A cached item is
        // therefore listed under the folder it was opened from.
        this.parentReference = new ParentReferenceEntity(folderId, item.parentName, item.parentPath);
        // childCount -1 marks a file.
        if (item.childCount < 0 || item.mimeType != null) {
            // A hash row is always created here, even when sha1Hash is null. The StorageVO
            // constructor instead leaves hashes null when the server sends none.
            this.file = new FileEntity(item.mimeType, new HashesEntity(item.sha1Hash));
        } else {
            this.folder = new FolderEntity(item.childCount);
        }
        this.downloadUrl = item.downloadUrl;
        this.lastModifiedDateTime = item.lastModifiedDate;
    }

    /**
     * An item of the account's drive as the server lists it.
     */
    public CachedOneDriveFile(StorageVO vo, String accountId) {
        this.id = vo.id;
        this.accountId = accountId;
        this.name = vo.name;
        this.size = vo.size;
        // With no parent reference from the server the field stays null, and delete() checks for
        // that.
        if (vo.parentReference != null) {
            this.parentReference = new ParentReferenceEntity(vo.parentReference.id, vo.parentReference.name,
                    vo.parentReference.path);
        }
        // The file facet takes precedence. If the server sends neither facet, both stay null and
        // the item is neither file nor folder.
        if (vo.file != null) {
            this.file = new FileEntity(vo.file.mimeType,
                    vo.file.hashes == null ? null : new HashesEntity(vo.file.hashes.sha1Hash));
        } else if (vo.folder != null) {
            this.folder = new FolderEntity(vo.folder.childCount);
        }
        this.downloadUrl = vo.downloadUrl;
        this.lastModifiedDateTime = DateUtils2.parseTimestamp(vo.lastModifiedDateTime);
    }

    /**
     * Returns the same field as getLastModifiedDateTime.
     */
    public int getLastModifiedDate() {
        return lastModifiedDateTime;
    }

    /**
     * Deletes the item with its facets.
     */
    public void delete() {
        // The hash row is deleted first because it is reached through the file facet. Once the
        // file row is deleted, it is invalid and getHashes can no longer be read.
        if (file != null && file.getHashes() != null) {
            file.getHashes().deleteFromRealm();
        }
        if (file != null) {
            file.deleteFromRealm();
        }
        if (folder != null) {
            folder.deleteFromRealm();
        }
        if (parentReference != null) {
            parentReference.deleteFromRealm();
        }
        // The item row goes last, since the steps above read its links.
        deleteFromRealm();
    }

    /**
     * Deletes each item together with its child rows, one by one, rather than deleting the results
     * in bulk, which would leave the child rows behind.
     */
    public static void deleteAll(RealmResults<CachedOneDriveFile> files) {
        for (CachedOneDriveFile file : files) {
            file.delete();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public ParentReferenceEntity getParentReference() {
        return parentReference;
    }

    public FileEntity getFile() {
        return file;
    }

    public FolderEntity getFolder() {
        return folder;
    }

    public void setFolder(FolderEntity folder) {
        this.folder = folder;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(int lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }
}
