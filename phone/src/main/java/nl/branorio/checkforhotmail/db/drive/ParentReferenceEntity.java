/*
 * Stores the id, name and path of a folder as plain text. Each cached drive item gets its own row,
 * built in its constructors and removed by its delete().
 */
package nl.branorio.checkforhotmail.db.drive;

import io.realm.RealmObject;

/**
 * The parent folder of a stored OneDrive item.
 */
public class ParentReferenceEntity extends RealmObject {

    /**
     * Matched as text against folder ids; it is not a Realm link to another cached item.
     */
    private String id;

    private String name;

    private String path;

    public ParentReferenceEntity() {
    }

    public ParentReferenceEntity(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
