/*
 * String constants that identify actions for dismissing, pushing notifications, and opening or
 * viewing more emails and events.
 */
package nl.branorio.checkforhotmail.common.wear;

public class WearAction {
    /**
     * The two dismiss actions differ only in their app and wear segment, so a receiver can tell
     * which side issued the dismissal.
     */
    public static final String ACTION_DISMISS_FROM_APP = "com.alphamailapps.connectmailforoutlook.app.DISMISS";

    public static final String ACTION_DISMISS_FROM_WEAR = "com.alphamailapps.connectmailforoutlook.wear.DISMISS";

    /**
     * The push actions are plain snake_case keys, not namespaced like the dismiss and view-detail
     * actions.
     */
    public static final String ACTION_PUSH_NOTIFICATION = "action_push_notification";
    public static final String ACTION_PUSH_NOTIFICATION_REMINDER = "action_push_notification_reminder";
    public static final String ACTION_PUSH_NOTIFICATION_SCHEDULE = "action_push_notification_schedule";

    public static final String ACTION_VIEW_DETAIL_ON_WEAR = "com.alphamailapps.connectmailforoutlook.action_view_detail_on_wear";

    /**
     * The open and view-more actions use camelCase values.
     */
    public static final String ACTION_OPEN_EMAIL_ON_PHONE = "actionOpenEmailOnPhone";
    public static final String ACTION_OPEN_EVENT_ON_PHONE = "actionOpenEventOnPhone";
    public static final String ACTION_VIEW_MORE_EMAIL_ON_PHONE = "actionViewMoreEmailOnPhone";
    public static final String ACTION_VIEW_MORE_EVENT_ON_PHONE = "actionViewMoreEventOnPhone";
}
