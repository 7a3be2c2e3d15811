/*
 * Holds shared values: date and time patterns in 12-hour and 24-hour forms, intent extra and
 * preference keys, broadcast action names, account names, timeouts and schedule delays. Most
 * values are private static finals reached through static getters, while a few public fields are
 * read directly. Two values can change at run time, the time formatter and the default schedule
 * interval; each is replaced through its setter, and every later getter call sees the new value.
 */
package nl.branorio.checkforhotmail.utils.constants;

import java.text.SimpleDateFormat;

import nl.branorio.checkforhotmail.utils.DateUtils;

public class Constant {


	/**
	 * The 'Z' is quoted, so it is printed and matched as a plain letter; no zone offset is read or
	 * written, and the formatter's own time zone decides which clock the digits follow.
	 */
	public static final String FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * Gives text such as "3:05PM", with no space before the marker.
	 */
	public static final String FORMAT_TIME_APM = "h:mma";
	/**
	 * ZZZZ writes a numeric offset, for example "Mon, Jan 5, 2015 at 3:05PM -0800".
	 */
	public static final String QUOTED_TEXT_HEADER_DATE_TIME = "EEE, MMM d, yyyy 'at' h:mma ZZZZ";

	public static final String ACCOUNT_OUTLOOK = "outlook";


	public static final int DELAY_SCHEDULE_MAIL = 1000;
	public static final int SCHEDULER_EVENT_ID = 6009;

	public static final String FORMAT_EVENT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS";

	public static final int ALARM_EVENT_DATE_LIMIT = 7; //7 days
	public static final int ALARM_REMIND_EVENT_DATE_LIMIT = 21; //3 weeks

	/**
	 * 10 * 60 * 1000 = 600000 milliseconds, computed in int without overflow and then widened to
	 * long.
	 */
	public static final long SNOOZE_DURATION = 10 * 60 * 1000; //10 minutes

	////////////////////////////////24 hours format/////////////////////////

	private static final String FORMAT_TIME_24 = "HH:mm";
	public static final String QUOTED_TEXT_HEADER_DATE_TIME_24 = "EEE, MMM d, yyyy 'at' HH:mm ZZZZ";


	private Constant() {
		// Throwing an Error rather than only hiding the constructor also stops instances made
		// through reflection.
		throw new IllegalAccessError(Constant.class.getName());
	}

	/**
	 * These getters can name constants declared further down because static final compile-time
	 * constants are resolved before any static initializer runs.
	 */
	public static int getTimeoutRead() {
		return TIMEOUT_READ;
	}

	public static String getDefaultValue() {
		return DEFAULT_VALUE;
	}

	public static String getPrefixAuthorization() {
		return PREFIX_AUTHORIZATION;
	}

	public static int getTimeoutWrite() {
		return TIMEOUT_WRITE;
	}

	public static int getTimeoutConnect() {
		return TIMEOUT_CONNECT;
	}

	public static String getFormatIso8601() {
		return FORMAT_ISO8601;
	}

	public static int getIndexLoadMore() {
		return INDEX_LOAD_MORE;
	}

	public static String getFormatTimeApm() {
		return FORMAT_TIME_APM;
	}

	/**
	 * Built once, when the class is first initialised, from the pattern
	 * DateUtils.formatTimeBySystem returns at that moment; a later change of system time format
	 * reaches callers only through setTimeFormatter.
	 */
	private static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(DateUtils.formatTimeBySystem());

	public static SimpleDateFormat getTimeFormatter() {
		return TIME_FORMATTER;
	}

	/**
	 * Replaces the one shared instance, so every caller of getTimeFormatter gets the new formatter
	 * from then on.
	 */
	public static void setTimeFormatter(SimpleDateFormat timeFormatter) {
		TIME_FORMATTER = timeFormatter;
	}


	/**
	 * The l suffix makes this long arithmetic: 30 * 1000 = 30000 milliseconds until
	 * setDefaultSchedule changes it.
	 */
	private static long DEFAULT_SCHEDULE = 30l * 1000;
	public static long getDefaultSchedule() {
		return DEFAULT_SCHEDULE;
	}

	public static void setDefaultSchedule(long defaultSchedule) {
		DEFAULT_SCHEDULE = defaultSchedule;
	}


	private static final String DEFAULT_VALUE = "";
	private static final String PREFIX_AUTHORIZATION = "Bearer";
	private static final int TIMEOUT_READ = 300;
	private static final int TIMEOUT_WRITE = 300;
	private static final int TIMEOUT_CONNECT = 300;

	private static final int INDEX_LOAD_MORE = 10;
	public static final String ACCOUNT_ONEDRIVE = "onedrive";

	public static final String ONEDRIVE_ROOT_PATH = "/drive/root:";



	/**
	 * Gives text such as "Monday, 3:05PM", the 12-hour counterpart of
	 * FORMAT_DATE_TIME_SCHEDULE_24.
	 */
	private static final String FORMAT_DATE_TIME_SCHEDULE = "EEEE, h:mma";


	public static String getFormatDateTimeSchedule() {
		return FORMAT_DATE_TIME_SCHEDULE;
	}


	public static String getQuotedTextHeaderDateTime() {
		return QUOTED_TEXT_HEADER_DATE_TIME;
	}

	public static String getFormatTime24() {
		return FORMAT_TIME_24;
	}

	public static String getQuotedTextHeaderDateTime24() {
		return QUOTED_TEXT_HEADER_DATE_TIME_24;
	}

	/**
	 * Gives text such as "Monday, 15:05" for the same moment as the 12-hour pattern above.
	 */
	private static final String FORMAT_DATE_TIME_SCHEDULE_24 = "EEEE, HH:mm";

	public static String getFormatDateTimeSchedule24() {
		return FORMAT_DATE_TIME_SCHEDULE_24;
	}

	////////////////////////////////phone extras, keys and broadcast values/////////////////////////

	/**
	 * Every local-broadcast receiver reads the action from this extra, so it must stay
	 * "broadcase_action".
	 */
	private static final String KEY_BROADCAST_ACTION = "broadcase_action";
	private static final String KEY_NETWORK_STATE = "extra_network_state";
	private static final String KEY_MESSAGE_ID = "extra_message_id";
	private static final String KEY_MESSAGE = "extra_message";
	private static final String KEY_CONTACT_ITEM = "extra_contact_item";
	private static final String KEY_EVENT_ID = "extra_event_id";
	private static final String KEY_NOTIFICATION_ID = "extra_notification_id";
	private static final String KEY_REMINDER_FLAG = "extra_reminder_start";
	private static final String KEY_EXTEND = "extra_extend";
	private static final String KEY_SCHEDULER_ID = "extra_scheduler_id";
	private static final String KEY_SCHEDULER_ALT_ID = "extra_scheduler_alt_id";
	/**
	 * One key for the passcode lock: the splash screen sets it, the passcode screens clear it.
	 */
	private static final String KEY_PASSCODE_LOCKED = "key_passcode_locked";
	private static final String KEY_SETTINGS_CHANGED = "key_settings_changed";
	private static final String KEY_USER_SETTINGS = "key_user_settings";
	private static final String KEY_SCHEDULED_MESSAGES = "key_scheduled_messages";
	private static final String KEY_SCHEDULED_EVENTS = "key_scheduled_events";
	/**
	 * The only broadcast action the message list handles together with a message id.
	 */
	private static final String ACTION_SCHEDULE_COMPLETE = "com.alphamailapps.connectmailforoutlook.message.schedule.complete";
	private static final String ACTION_UPDATE_UI = "com.alphamailapps.connectmailforoutlook.update.ui";

	/**
	 * Returns the extra key under which the action is stored, not an action itself; getMoveFilter
	 * and getFilterValue return the action values sent with it.
	 */
	public static String getFilterKey() {
		return KEY_BROADCAST_ACTION;
	}

	public static String getNetworkStateKey() {
		return KEY_NETWORK_STATE;
	}

	public static String getMessageIdKey() {
		return KEY_MESSAGE_ID;
	}

	public static String getMessageExtra() {
		return KEY_MESSAGE;
	}

	public static String getContactItemKey() {
		return KEY_CONTACT_ITEM;
	}

	public static String getEventIdKey() {
		return KEY_EVENT_ID;
	}

	public static String getNotificationIdKey() {
		return KEY_NOTIFICATION_ID;
	}

	public static String getReminderFlagKey() {
		return KEY_REMINDER_FLAG;
	}

	public static String getExtendKey() {
		return KEY_EXTEND;
	}

	public static String getSchedulerIdKey() {
		return KEY_SCHEDULER_ID;
	}

	public static String getSchedulerAltIdKey() {
		return KEY_SCHEDULER_ALT_ID;
	}

	public static String getPassCodeLockedKey() {
		return KEY_PASSCODE_LOCKED;
	}

	public static String getSettingsChangedKey() {
		return KEY_SETTINGS_CHANGED;
	}

	public static String getUserSettingsKey() {
		return KEY_USER_SETTINGS;
	}

	public static String getScheduledMessagesKey() {
		return KEY_SCHEDULED_MESSAGES;
	}

	public static String getScheduledEventsKey() {
		return KEY_SCHEDULED_EVENTS;
	}

	/**
	 * Returns the schedule-complete action, not a key, despite the getter's name.
	 */
	public static String getMoveFilter() {
		return ACTION_SCHEDULE_COMPLETE;
	}

	/**
	 * Returns the update-ui action that a receiver compares with the value read under
	 * getFilterKey.
	 */
	public static String getFilterValue() {
		return ACTION_UPDATE_UI;
	}

	/**
	 * Seven S letters pad the milliseconds field to seven digits when formatting.
	 */
	public static String getFormatEventDate() {
		return FORMAT_EVENT_DATE;
	}
}
