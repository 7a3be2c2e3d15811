// Stand-in for Realm's io.realm.RealmList (Realm cannot run on a desktop JVM).
// A plain list, used unmanaged by the value objects and, once copied into a store, as a to-many link:
// an object added to a stored list is copied into the store, as a managed list does.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();

    /** The store of the row that holds this list; null while the list is unmanaged. */
    transient Realm.Store store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        items.addAll(Arrays.asList(objects));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, managed(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, managed(element));
    }

    private E managed(E element) {
        return store != null && element instanceof RealmObject ? store.copy(element, true) : element;
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }
}
