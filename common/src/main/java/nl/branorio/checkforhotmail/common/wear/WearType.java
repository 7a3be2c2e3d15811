/*
 * Integer type codes 10 and 11 for reminder-event and delete-with-content messages.
 */
package nl.branorio.checkforhotmail.common.wear;

public class WearType {
    public static final int TYPE_REMINDER_EVENT = 10;
    public static final int TYPE_DELETE_ALONG_WITH_CONTENT = 11;
}
