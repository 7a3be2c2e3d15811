package nl.branorio.checkforhotmail.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * Date helpers on times in seconds, as the watch data carries them (receivedTime, timeStartInSecond),
 * and the system time pattern that Constant builds its formatter from.
 */
public class DateUtils {

    private static final String FORMAT_DATE_EVENT = "EEE, MMM d";
    private static final String FORMAT_DATE_MAIL = "MMM d";
    private static final String FORMAT_DATE_MAIL_OTHER_YEAR = "MMM d, yyyy";

    private DateUtils() {
        throw new IllegalAccessError(DateUtils.class.getName());
    }

    /**
     * The time pattern of the default locale's clock: "HH:mm" where it counts 24 hours, "h:mma"
     * otherwise.
     */
    public static String formatTimeBySystem() {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            if (pattern.contains("H") || pattern.contains("k")) {
                return Constant.getFormatTime24();
            }
        }
        return Constant.FORMAT_TIME_APM;
    }

    /**
     * The time pattern the user chose on the device (24-hour setting), for screens that have a
     * context.
     */
    public static String formatTimeBySystem(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context) ? Constant.getFormatTime24()
                : Constant.FORMAT_TIME_APM;
    }

    public static int currentInSecond() {
        return timeInSecond(System.currentTimeMillis());
    }

    public static int timeInSecond(long timeInMillis) {
        return (int) (timeInMillis / 1000L);
    }

    /**
     * Start of the local day that holds the given time, in seconds.
     */
    public static long getStartOfDay(long timeInSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSecond * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Date and time of an event, joined by "-" (callers split them there): e.g. "Tue, Mar 3-9:30AM".
     */
    public static String formatTimeEventStartEnd(Context context) {
        return FORMAT_DATE_EVENT + "-" + formatTimeBySystem(context);
    }

    public static String formatDateTime(long timeInSecond, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInSecond * 1000L));
    }

    /**
     * A mail's received time for a list or detail: the time for today's mail, otherwise the date (with
     * the year when it is not this year). With withTime the time follows the date on other days.
     */
    public static String getFormattedDate(Context context, long timeInSecond, boolean withTime) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInSecond * 1000L);
        Calendar now = Calendar.getInstance();
        String timePattern = formatTimeBySystem(context);
        if (getStartOfDay(timeInSecond) == getStartOfDay(currentInSecond())) {
            return formatDateTime(timeInSecond, timePattern);
        }
        String datePattern = time.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? FORMAT_DATE_MAIL
                : FORMAT_DATE_MAIL_OTHER_YEAR;
        return formatDateTime(timeInSecond, withTime ? datePattern + " " + timePattern : datePattern);
    }

    /**
     * Whether the time of day now is in the window from mFrom to mTo (minutes of the day, both
     * ends in). A window that starts after its end passes midnight; one whose ends are equal is
     * the whole day. The do-not-disturb setting is such a window.
     */
    public static boolean isNowInWindow(int mFrom, int mTo) {
        Calendar mCalendar = Calendar.getInstance();
        int cHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int cMinute = mCalendar.get(Calendar.MINUTE);

        int currentMinutes = cHour * 60 + cMinute;

        if (mFrom == mTo) {
            return true;
        }
        if (mFrom < mTo) {
            return currentMinutes >= mFrom && currentMinutes <= mTo;
        }
        return currentMinutes >= mFrom || currentMinutes <= mTo;
    }
}
