/*
 * String key names for values attached to notification and wear data.
 */
package nl.branorio.checkforhotmail.common.wear;

public class WearConstant {
    /**
     * Holds a stored notification id, separate from NOTIFICATION_ID, the key for the id carried
     * with the data.
     */
    public static final String KEY_STORE_NOTIFICATION_ID = "key_store_notification_id";
    public static final String DATA = "data";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String REQUEST_ID = "requestId";
    public static final String ACTION = "action";
    public static final String CLAZZ = "clazz";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String TICKER = "ticker";
    public static final String ACCOUNT_ID = "accountId";
    /**
     * Holds a value, not a key name, unlike the other entries here.
     */
    public static final String ACCOUNT_TYPE_UNIFIED_INBOX = "unified_inbox";
    /**
     * These three keys use an extra_data prefix, unlike the short keys above.
     */
    public static final String EXTRA_DATA_EVENT_ID = "extra_data_event_id";
    public static final String EXTRA_DATA_EVENT_ACCOUNT_ID = "extra_data_event_account_id";
    public static final String EXTRA_DATA_BOOLEAN_NOTIFICATION = "extra_data_boolean_notification";

}
