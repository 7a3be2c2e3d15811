// Stand-in for Realm's io.realm.RealmObject (Realm cannot run on a desktop JVM).
// An object copied into a store is managed: it is the stored row itself, so setters change the row.
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient Realm.Store store;

    public final boolean isManaged() {
        return store != null;
    }

    public final boolean isValid() {
        return store == null || store.contains(this);
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by Realm");
        }
        store.delete(this);
    }
}
