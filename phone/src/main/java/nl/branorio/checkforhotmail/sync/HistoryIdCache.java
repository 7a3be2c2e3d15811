package nl.branorio.checkforhotmail.sync;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;

/**
 * The last Gmail history id seen for an account (stored under the account id, which for Gmail is
 * the email address). Push notifications with an id not above it are old news, and the next
 * incremental sync asks for the history after it.
 */
public class HistoryIdCache {

    private static final String KEY = "gmail_history_id_";

    private HistoryIdCache() {
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static Long getHistoryId(String key) {
        long historyId = PreferenceUtils.getLong(KEY + key, -1L);
        return historyId < 0 ? null : historyId;
    }

    /**
     * Keeps the highest id: an older one (from a slower page) does not move the mark back.
     */
    public static void setHistoryId(String key, long historyId) {
        Long current = getHistoryId(key);
        if (current == null || historyId > current) {
            PreferenceUtils.saveLong(KEY + key, historyId);
        }
    }
}
