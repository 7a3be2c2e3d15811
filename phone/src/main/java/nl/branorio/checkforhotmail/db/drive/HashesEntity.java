/*
 * A child row of a FileEntity with a single text field. CachedOneDriveFile.delete removes it
 * before the file facet that links to it.
 */
package nl.branorio.checkforhotmail.db.drive;

import io.realm.RealmObject;

/**
 * The hash of a stored OneDrive file.
 */
public class HashesEntity extends RealmObject {

    private String sha1Hash;

    public HashesEntity() {
    }

    public HashesEntity(String sha1Hash) {
        this.sha1Hash = sha1Hash;
    }

    public String getSha1Hash() {
        return sha1Hash;
    }
}
