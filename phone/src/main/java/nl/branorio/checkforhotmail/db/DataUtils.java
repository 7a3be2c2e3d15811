package nl.branorio.checkforhotmail.db;

import io.realm.RealmList;

import java.util.List;
import java.util.UUID;

/**
 * Ids and small helpers for stored data. Records made on this device before the server knows them
 * (drafts, new events, attachments being added) get a local id from generateId; isLocalId tells
 * those apart from server ids.
 */
public class DataUtils {

    private static final String LOCAL_ID_PREFIX = "local-";

    public static String generateId() {
        return LOCAL_ID_PREFIX + UUID.randomUUID().toString();
    }

    public static boolean isLocalId(String id) {
        return id != null && id.startsWith(LOCAL_ID_PREFIX);
    }

    /**
     * A server id: not empty and not local.
     */
    public static boolean isValidId(String id) {
        return !isEmpty(id) && !isLocalId(id);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null gives an empty list.
     */
    public static <E> RealmList<E> toRealmList(List<E> list) {
        RealmList<E> result = new RealmList<>();
        if (list != null) {
            result.addAll(list);
        }
        return result;
    }
}
