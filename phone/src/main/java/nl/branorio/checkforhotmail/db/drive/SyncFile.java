/*
 * Holds one queued upload as a plain Realm row keyed by id, with getters and setters and no logic
 * of its own. It records the local path, the target folder id and the account id.
 */
package nl.branorio.checkforhotmail.db.drive;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A file waiting in the upload queue: which file, to which folder of which account.
 */
public class SyncFile extends RealmObject {

    /**
     * Primary key, so one id names at most one queued entry.
     */
    @PrimaryKey
    private String id;

    private String accountId;

    private String path;

    private String folderId;

    /**
     * Only readable here. With no setter or constructor argument, an object built in code keeps 0
     * until Realm loads a stored value.
     */
    private int version;

    public SyncFile() {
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getVersion() {
        return version;
    }
}
