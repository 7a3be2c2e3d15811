package nl.branorio.checkforhotmail.db.drive;

import io.realm.RealmObject;

/**
 * The folder facet of a stored OneDrive item: present only when the item is a folder.
 */
public class FolderEntity extends RealmObject {

    private int childCount;

    public FolderEntity() {
    }

    public FolderEntity(int childCount) {
        this.childCount = childCount;
    }

    public int getChildCount() {
        return childCount;
    }
}
