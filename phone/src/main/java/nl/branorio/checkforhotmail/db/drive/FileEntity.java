package nl.branorio.checkforhotmail.db.drive;

import io.realm.RealmObject;

/**
 * The file facet of a stored OneDrive item: present only when the item is a file.
 */
public class FileEntity extends RealmObject {

    private String mimeType;

    private HashesEntity hashes;

    public FileEntity() {
    }

    public FileEntity(String mimeType, HashesEntity hashes) {
        this.mimeType = mimeType;
        this.hashes = hashes;
    }

    public String getMimeType() {
        return mimeType;
    }

    public HashesEntity getHashes() {
        return hashes;
    }
}
