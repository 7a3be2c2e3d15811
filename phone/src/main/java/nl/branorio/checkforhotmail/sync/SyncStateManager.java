package nl.branorio.checkforhotmail.sync;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.util.DateUtils2;

/**
 * Where each paged sync stands, kept in the preferences: the query of the next request (the
 * relative part of a next or delta link), or "end_sync" once a one-time sync has read its last
 * page. With nothing stored, each state is the query of the first request.
 */
public class SyncStateManager {

    private static final String END_SYNC = "end_sync";

    /**
     * The message state key; SyncDataService reads this key directly too.
     */
    private static final String MESSAGES = "first_time_token_";
    private static final String FOLDERS = "sync_folders_";
    private static final String FOLDER_MESSAGES = "sync_folder_messages_";
    private static final String CONTACTS = "sync_contacts_";
    private static final String EVENTS = "sync_events_";
    private static final String CALENDAR = "sync_calendar_";
    private static final String STORAGE = "sync_storage_";

    private static final String GMAIL_MESSAGES = "?includeSpamTrash=true&maxResults=" + OutlookField.Api.SYNC_PAGE_SIZE;
    private static final String CONTACTS_FIRST_PAGE = "?$top=200";

    /**
     * Events are read from the first day of last month to a year from today.
     */
    private static final int EVENT_MONTHS_BACK = 1;
    private static final int EVENT_YEARS_AHEAD = 1;

    private SyncStateManager() {
    }

    public static boolean isSynced(String state) {
        return END_SYNC.equals(state);
    }

    private static String get(String key, String first) {
        String state = PreferenceUtils.getString(key, "");
        return TextUtils.isEmpty(state) ? first : state;
    }

    private static void set(String key, String state) {
        PreferenceUtils.saveString(key, state);
    }

    // ----- all messages of an account (one-time sync) -----

    public static String getMessageSyncState(AccountItem account) {
        String first = account.accountType == AccountType.GMAIL ? GMAIL_MESSAGES : OutlookField.Api.FILTER_NONE_TOP_200;
        return get(MESSAGES + account.getId(), first + daysToSync(account));
    }

    public static void setMessageNextLink(String accountId, String nextLink) {
        set(MESSAGES + accountId, nextLink);
    }

    public static void setMessageSyncFinished(String accountId) {
        set(MESSAGES + accountId, END_SYNC);
    }

    // ----- one folder's messages (incremental) -----

    /**
     * Outlook: the folder's delta query, the plain listing query within the days to sync the first
     * time. Gmail: the history after the last history id seen for the account, limited to the
     * folder's label; null while no history id is known yet.
     */
    public static String getFolderMessagesState(AccountItem account, String folderId, String labelId) {
        String state = PreferenceUtils.getString(FOLDER_MESSAGES + folderId, "");
        if (!TextUtils.isEmpty(state)) {
            return state;
        }
        if (account.accountType != AccountType.GMAIL) {
            return OutlookField.Api.FILTER_NONE + daysToSync(account);
        }
        Long historyId = HistoryIdCache.getHistoryId(account.getId());
        return historyId == null ? null : "?startHistoryId=" + historyId + "&labelId=" + labelId;
    }

    public static void setFolderMessagesLink(String folderId, String link) {
        set(FOLDER_MESSAGES + folderId, link);
    }

    /**
     * The account's days to sync ("key_days_sync" + id, 60 when unset, 99 for all mail) as the
     * filter of a first request: the Outlook query's, or the Gmail search's; "" for all mail.
     */
    private static String daysToSync(AccountItem account) {
        int days = PreferenceUtils.getInt("key_days_sync" + account.getId(), 60);
        if (days == 99) {
            return "";
        }
        Date from = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
        return account.accountType == AccountType.GMAIL ? "&q=after:" + DateUtils2.formatDate(from)
                : "&$filter=ReceivedDateTime ge " + DateUtils2.formatDate(from, "GMT");
    }

    // ----- the folder list (incremental) -----

    public static String getFolderSyncState(String accountId) {
        return get(FOLDERS + accountId, "");
    }

    public static void setFolderNextLink(String accountId, String nextLink) {
        set(FOLDERS + accountId, nextLink);
    }

    public static void setFolderDeltaLink(String accountId, String deltaLink) {
        set(FOLDERS + accountId, deltaLink);
    }

    // ----- contacts (one-time sync) -----

    public static String getContactSyncState(String accountId) {
        return get(CONTACTS + accountId, CONTACTS_FIRST_PAGE);
    }

    public static void setContactNextLink(String accountId, String nextLink) {
        set(CONTACTS + accountId, nextLink);
    }

    public static void setContactSyncFinished(String accountId) {
        set(CONTACTS + accountId, END_SYNC);
    }

    /** The contacts are read again on the next request (the device's, after they changed). */
    public static void resetContactSync(String accountId) {
        PreferenceUtils.remove(CONTACTS + accountId);
    }

    // ----- events of all calendars of an account (one-time sync) -----

    /**
     * With withFirstPage false, nothing stored gives "", which is not synced: the caller waits
     * for the first sync.
     */
    public static String getEventSyncState(String accountId, boolean withFirstPage) {
        return get(EVENTS + accountId, withFirstPage ? eventWindow() : "");
    }

    public static void setEventNextLink(String accountId, String nextLink) {
        set(EVENTS + accountId, nextLink);
    }

    public static void setEventSyncFinished(String accountId) {
        set(EVENTS + accountId, END_SYNC);
    }

    // ----- one calendar (incremental) -----

    public static String getCalendarSyncState(String accountId, String calendarId) {
        return get(CALENDAR + calendarId, eventWindow());
    }

    public static void setCalendarNextLink(String calendarId, String nextLink) {
        set(CALENDAR + calendarId, nextLink);
    }

    public static void setCalendarDeltaLink(String calendarId, String deltaLink) {
        set(CALENDAR + calendarId, deltaLink);
    }

    /**
     * Today's event window, to which a delta token is appended, so that a delta carried over to a
     * new day reads the window moved to that day.
     */
    public static String getCalendarDeltaUrl(String accountId) {
        return eventWindow() + "&$deltatoken=";
    }

    // ----- OneDrive (incremental) -----

    public static String getStorageSyncState(String accountId) {
        return get(STORAGE + accountId, "");
    }

    public static void setStorageNextLink(String accountId, String nextLink) {
        set(STORAGE + accountId, nextLink);
    }

    public static void setStorageDeltaLink(String accountId, String deltaLink) {
        set(STORAGE + accountId, deltaLink);
    }

    private static String eventWindow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.add(Calendar.MONTH, -EVENT_MONTHS_BACK);
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.add(Calendar.YEAR, EVENT_YEARS_AHEAD);
        return "?startDateTime=" + format.format(start.getTime()) + "&endDateTime=" + format.format(end.getTime());
    }
}
