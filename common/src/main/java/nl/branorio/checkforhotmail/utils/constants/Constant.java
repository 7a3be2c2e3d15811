package nl.branorio.checkforhotmail.utils.constants;

import java.text.SimpleDateFormat;

import nl.branorio.checkforhotmail.utils.DateUtils;

public class Constant {


	/**
	 * The quoted 'Z' is literal text, so the formatter's own time zone decides which clock the
	 * digits show.
	 */
	public static final String FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public static final String FORMAT_TIME_APM = "h:mma";
	public static final String QUOTED_TEXT_HEADER_DATE_TIME = "EEE, MMM d, yyyy 'at' h:mma ZZZZ";

	public static final String ACCOUNT_OUTLOOK = "outlook";


	public static final int DELAY_SCHEDULE_MAIL = 1000;
	public static final int SCHEDULER_EVENT_ID = 6009;

	public static final String FORMAT_EVENT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS";

	public static final int ALARM_EVENT_DATE_LIMIT = 7; //7 days
	public static final int ALARM_REMIND_EVENT_DATE_LIMIT = 21; //3 weeks

	public static final long SNOOZE_DURATION = 10 * 60 * 1000; //10 minutes

	////////////////////////////////24 hours format/////////////////////////

	private static final String FORMAT_TIME_24 = "HH:mm";
	/**
	 * Keep in step with QUOTED_TEXT_HEADER_DATE_TIME, which differs only in hour style.
	 */
	public static final String QUOTED_TEXT_HEADER_DATE_TIME_24 = "EEE, MMM d, yyyy 'at' HH:mm ZZZZ";


	/**
	 * Throwing here stops even reflective instantiation of this holder.
	 */
	private Constant() {
		throw new IllegalAccessError(Constant.class.getName());
	}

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
	 * Built once when the class loads, from the system time format at that moment; a later change
	 * to that setting is not picked up unless setTimeFormatter replaces this instance.
	 */
	private static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(DateUtils.formatTimeBySystem());

	public static SimpleDateFormat getTimeFormatter() {
		return TIME_FORMATTER;
	}

	public static void setTimeFormatter(SimpleDateFormat timeFormatter) {
		TIME_FORMATTER = timeFormatter;
	}


	/**
	 * 30l keeps the product a long, so this is 30,000 ms, or 30 seconds, until setDefaultSchedule
	 * changes it.
	 */
	private static long DEFAULT_SCHEDULE = 30l * 1000;
	public static long getDefaultSchedule() {
		return DEFAULT_SCHEDULE;
	}

	public static void setDefaultSchedule(long defaultSchedule) {
		DEFAULT_SCHEDULE = defaultSchedule;
	}


	private static final String DEFAULT_VALUE = "";
	/**
	 * Holds no trailing space, so whoever builds the header adds the separator.
	 */
	private static final String PREFIX_AUTHORIZATION = "Bearer";
	private static final int TIMEOUT_READ = 300;
	private static final int TIMEOUT_WRITE = 300;
	private static final int TIMEOUT_CONNECT = 300;

	private static final int INDEX_LOAD_MORE = 10;
	public static final String ACCOUNT_ONEDRIVE = "onedrive";

	public static final String ONEDRIVE_ROOT_PATH = "/drive/root:";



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

	private static final String FORMAT_DATE_TIME_SCHEDULE_24 = "EEEE, HH:mm";

	public static String getFormatDateTimeSchedule24() {
		return FORMAT_DATE_TIME_SCHEDULE_24;
	}
}
