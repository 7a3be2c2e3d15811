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
     * An id that names an attachment of its own: not empty, and not a reference to an attachment
     * of another message ("messageId|attachmentId", as the composer quotes one). New attachments
     * with a local id are valid.
     */
    public static boolean isValidId(String id) {
        return !isEmpty(id) && !id.contains("|");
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
