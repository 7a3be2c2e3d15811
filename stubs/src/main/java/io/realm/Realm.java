// Stand-in for Realm's io.realm.Realm (Realm's native core cannot load on a desktop JVM).
// An in-memory object store: one store per configuration name, shared by every instance opened on it.
// Copied objects become the stored rows themselves, so a managed object changed inside a transaction
// changes the stored row; cancelTransaction puts back the rows and field values saved at its begin;
// change listeners are told after each commit, on the looper of the thread that opened the instance.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

/**
 * Each getDefaultInstance call returns a new instance that close ends at once, whereas Realm hands
 * a thread its cached instance and counts references. One ReentrantLock per store lets only one
 * transaction write at a time, on any thread.
 */
public class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private final Handler handler;
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();
    private boolean inTransaction;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        this.store = store;
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Store store = STORES.get(defaultConfiguration.name);
        if (store == null) {
            store = new Store();
            STORES.put(defaultConfiguration.name, store);
        }
        Realm realm = new Realm(store);
        store.instances.add(realm);
        return realm;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        listeners.clear();
        store.instances.remove(this);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        store.save();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        store.discardSaved();
        inTransaction = false;
        store.writeLock.unlock();
        for (Realm realm : store.instances) {
            realm.notifyListeners();
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.restore();
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // Realm's createObject(Class) throws for a class with a @PrimaryKey and asks for the key
        // value; this stub adds the row with the key field at its Java default and checks no
        // uniqueness.
        checkInTransaction();
        return clazz.cast(store.create(clazz));
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        // Realm throws IllegalArgumentException for a class without @PrimaryKey; here, because
        // copyObject finds no key field, such an object is always added as a new row.
        return store.copy(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.copy(object, true));
        }
        return managed;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.copy(object, false));
        }
        return managed;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        // Realm refuses a listener on a thread without a looper with IllegalStateException; this
        // stub accepts it, and notifyListeners then runs it at once on the committing thread.
        checkOpen();
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        if (closed || listeners.isEmpty()) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                for (RealmChangeListener<Realm> listener : listeners) {
                    listener.onChange(Realm.this);
                }
            }
        };
        if (handler != null) {
            handler.post(delivery);
        } else {
            delivery.run();
        }
    }

    /**
     * Realm also throws when an instance is used from a thread other than the one that opened it;
     * this stub checks only that the instance is open.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The rows of one configuration: one table per class, in insertion order. */
    static final class Store {

        private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

        final ReentrantLock writeLock = new ReentrantLock();
        final List<Realm> instances = new CopyOnWriteArrayList<>();
        private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

        private Map<Class<?>, List<RealmObject>> savedTables;
        private Map<RealmObject, Object[]> savedFields;
        private Map<List<Object>, List<Object>> savedLists;

        static List<Field> fields(Class<?> clazz) {
            synchronized (FIELDS) {
                List<Field> fields = FIELDS.get(clazz);
                if (fields == null) {
                    fields = new ArrayList<>();
                    for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class;
                         c = c.getSuperclass()) {
                        for (Field field : c.getDeclaredFields()) {
                            int modifiers = field.getModifiers();
                            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                                    && !field.isSynthetic()) {
                                field.setAccessible(true);
                                fields.add(field);
                            }
                        }
                    }
                    FIELDS.put(clazz, fields);
                }
                return fields;
            }
        }

        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
        }

        static Field primaryKey(Class<?> clazz) {
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
            return null;
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        synchronized List<RealmObject> rows(Class<?> clazz) {
            return new ArrayList<>(table(clazz));
        }

        synchronized boolean contains(RealmObject object) {
            for (RealmObject row : table(object.getClass())) {
                if (row == object) {
                    return true;
                }
            }
            return false;
        }

        synchronized RealmObject create(Class<?> clazz) {
            RealmObject object = newInstance(clazz);
            object.store = this;
            table(clazz).add(object);
            return object;
        }

        @SuppressWarnings("unchecked")
        synchronized <E> E copy(E object, boolean update) {
            return (E) copyObject((RealmObject) object, update, new IdentityHashMap<RealmObject, RealmObject>());
        }

        /** Copies an object graph into the store; an object with a primary key replaces the stored one. */
        private RealmObject copyObject(RealmObject source, boolean update, Map<RealmObject, RealmObject> copied) {
            if (source.store == this && contains(source)) {
                return source;
            }
            RealmObject done = copied.get(source);
            if (done != null) {
                return done;
            }
            Class<?> clazz = source.getClass();
            RealmObject target = null;
            Field key = primaryKey(clazz);
            if (key != null) {
                Object keyValue = get(key, source);
                for (RealmObject row : table(clazz)) {
                    if (Objects.equals(get(key, row), keyValue)) {
                        target = row;
                        break;
                    }
                }
                if (target != null && !update) {
                    // Realm reports a duplicate key in copyToRealm with
                    // RealmPrimaryKeyConstraintException rather than IllegalArgumentException.
                    throw new IllegalArgumentException("Primary key value already exists: " + keyValue);
                }
            }
            boolean isNew = target == null;
            if (isNew) {
                // Rows are plain objects whose fields are set directly, so a setter called outside
                // a transaction changes the stored row without the IllegalStateException Realm
                // throws for such a write to a managed object.
                target = newInstance(clazz);
                target.store = this;
            }
            copied.put(source, target);
            for (Field field : fields(clazz)) {
                set(field, target, copyValue(get(field, source), update, copied));
            }
            if (isNew) {
                table(clazz).add(target);
            }
            return target;
        }

        @SuppressWarnings("unchecked")
        private Object copyValue(Object value, boolean update, Map<RealmObject, RealmObject> copied) {
            if (value instanceof RealmObject) {
                return copyObject((RealmObject) value, update, copied);
            }
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<Object>) value) {
                    list.add(copyValue(item, update, copied));
                }
                list.store = this;
                return list;
            }
            return value;
        }

        /** Removes the row and every link to it, as a deleted row leaves null links and shorter lists. */
        synchronized void delete(RealmObject object) {
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
            for (List<RealmObject> rows : tables.values()) {
                for (RealmObject row : rows) {
                    for (Field field : fields(row.getClass())) {
                        Object value = get(field, row);
                        if (value == object) {
                            set(field, row, null);
                        } else if (value instanceof RealmList) {
                            List<?> list = (List<?>) value;
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (list.get(i) == object) {
                                    list.remove(i);
                                }
                            }
                        }
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        synchronized void save() {
            savedTables = new LinkedHashMap<>();
            savedFields = new IdentityHashMap<>();
            savedLists = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject row : entry.getValue()) {
                    List<Field> fields = fields(row.getClass());
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = get(fields.get(i), row);
                        if (values[i] instanceof RealmList) {
                            savedLists.put((List<Object>) values[i], new ArrayList<>((List<Object>) values[i]));
                        }
                    }
                    savedFields.put(row, values);
                }
            }
        }

        synchronized void discardSaved() {
            savedTables = null;
            savedFields = null;
            savedLists = null;
        }

        synchronized void restore() {
            if (savedTables == null) {
                return;
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedFields.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), entry.getKey(), entry.getValue()[i]);
                }
            }
            for (Map.Entry<List<Object>, List<Object>> entry : savedLists.entrySet()) {
                entry.getKey().clear();
                entry.getKey().addAll(entry.getValue());
            }
            discardSaved();
        }

        private static RealmObject newInstance(Class<?> clazz) {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
            }
        }
    }
}
