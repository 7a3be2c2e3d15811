package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date helpers. Times in the app are epoch seconds (int or long) unless a name says millis.
 * Day maths uses the default time zone. The API dates are ISO 8601 texts: Outlook mails carry
 * "2017-05-10T12:00:00Z", events "2017-05-10T12:00:00.0000000" with a separate time zone name,
 * OneDrive "2017-05-10T12:00:00.123Z", and Gmail an epoch millis internalDate.
 */
public class DateUtils2 {

    private static final long DAY_SECONDS = TimeUnit.DAYS.toSeconds(1);

    /** date, time, optional fraction of any length, optional zone (Z or +hh:mm) */
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    private DateUtils2() {
    }

    // ----- conversions -----

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static int nowInSeconds() {
        return (int) toSeconds(currentMillis());
    }

    /** Creation/modification stamp of a message, in seconds. */
    public static int now() {
        return nowInSeconds();
    }

    public static long toSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static long millisToSeconds(long millis) {
        return toSeconds(millis);
    }

    public static int dateToTimestamp(Date date) {
        return (int) toSeconds(date.getTime());
    }

    public static long toMillis(long seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    public static long timestampToMillis(int seconds) {
        return toMillis(seconds);
    }

    public static Date secondsToDate(long seconds) {
        return new Date(toMillis(seconds));
    }

    public static Date millisToDate(long millis) {
        return new Date(millis);
    }

    /** The date of the given millis with seconds and millis dropped (whole minutes). */
    public static Date millisToDateTruncated(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Gmail's internalDate (epoch millis) as seconds. */
    public static int toTimestamp(long internalDate) {
        return (int) toSeconds(internalDate);
    }

    // ----- day maths -----

    /** Start of the local day holding the given second, in seconds. */
    public static long getStartOfDay(long seconds) {
        return toSeconds(startOfDay(toMillis(seconds)));
    }

    /** Last second of the local day holding the given second. */
    public static long getEndOfDay(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(toMillis(seconds)));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return toSeconds(calendar.getTimeInMillis()) - 1;
    }

    public static long dayOf(long seconds) {
        return getStartOfDay(seconds);
    }

    public static long getDay(long seconds) {
        return getStartOfDay(seconds);
    }

    /** Header id of an event list row: the day the given second falls on. */
    public static long getHeadId(long seconds) {
        return getStartOfDay(seconds);
    }

    /** Start of the day of the given millis, in seconds. */
    public static int toDayTimestamp(long millis) {
        return (int) toSeconds(startOfDay(millis));
    }

    public static int toDayCode(long millis) {
        return toDayTimestamp(millis);
    }

    /** Start of the local day of the given millis, in millis. */
    public static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Start of the local day of the given second, in millis (for new Date(..)). */
    public static long truncateToDay(long seconds) {
        return startOfDay(toMillis(seconds));
    }

    public static boolean isTomorrow(long millis) {
        return isDayOffset(millis, 1);
    }

    public static boolean isYesterday(long millis) {
        return isDayOffset(millis, -1);
    }

    private static boolean isDayOffset(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return startOfDay(millis) == startOfDay(calendar.getTimeInMillis());
    }

    /** True while the day of {@code seconds} is on or after the day of {@code firstSeconds}. */
    public static boolean isOnOrAfter(long firstSeconds, long seconds) {
        return getStartOfDay(seconds) >= getStartOfDay(firstSeconds);
    }

    /** True when the day of {@code seconds} is on or before the day of {@code otherSeconds}. */
    public static boolean isOnOrBeforeDay(long seconds, long otherSeconds) {
        return getStartOfDay(seconds) <= getStartOfDay(otherSeconds);
    }

    /** Offset of the named time zone from UTC right now, in minutes (unknown names give 0). */
    public static int getOffsetMinutes(String timeZone) {
        if (TextUtils.isEmpty(timeZone)) {
            return 0;
        }
        TimeZone zone = TimeZone.getTimeZone(timeZone);
        return (int) TimeUnit.MILLISECONDS.toMinutes(zone.getOffset(currentMillis()));
    }

    // ----- formatting -----

    public static String formatDate(long seconds, String pattern) {
        return formatDate(secondsToDate(seconds), pattern);
    }

    /**
     * Formats a date with a pattern. When the second argument is a time zone id (the Outlook
     * query passes "GMT"), the date is written as an ISO date-time in that zone instead.
     */
    public static String formatDate(Date date, String patternOrZone) {
        if (isZoneId(patternOrZone)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(patternOrZone));
            return format.format(date);
        }
        return new SimpleDateFormat(patternOrZone, Locale.getDefault()).format(date);
    }

    /** The Gmail search date ("before:yyyy/MM/dd"). */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }

    /** Short list date: the time for today, else day and month, with the year when not this year. */
    public static String formatDate(Context context, long seconds, boolean showTimeToday) {
        return formatDate(context, seconds, showTimeToday, false);
    }

    public static String formatDate(Context context, long seconds, boolean showTimeToday, boolean upperCase) {
        long millis = toMillis(seconds);
        String text;
        if (showTimeToday && android.text.format.DateUtils.isToday(millis)) {
            text = formatDate(seconds, getTimeFormat(context));
        } else if (isSameYear(millis)) {
            text = formatDate(seconds, getShortDateFormat(context));
        } else {
            text = formatDate(seconds, getDateFormatWithYear(context));
        }
        return upperCase ? text.toUpperCase(Locale.getDefault()) : text;
    }

    private static boolean isSameYear(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR);
    }

    public static String format(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static String formatTime(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    public static String formatTime(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /** The time of day of the given second, 12 or 24 hour as the system is set. */
    public static String formatTime(long seconds) {
        return formatDate(seconds, getTimeFormat());
    }

    public static String formatDateTime(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, getDateTimePattern(null));
    }

    /** Re-formats an event date-time text (wall time as written) with a pattern. */
    public static String formatDateTime(String dateTime, String pattern) {
        Date date = parseDate(dateTime, TimeZone.getDefault());
        return date == null ? "" : formatDate(date, pattern);
    }

    /** Time of a mail: the time for today, else date and time (withDate) or the date alone. */
    public static String formatMessageTime(Context context, long seconds, boolean withDate) {
        if (android.text.format.DateUtils.isToday(toMillis(seconds))) {
            return formatDate(seconds, getTimeFormat(context));
        }
        return formatDate(seconds, withDate ? getDateTimeFormat(context) : getDateFormat(context));
    }

    /** Time of an event start: the time alone when it is today (or timeOnly), else date and time. */
    public static String formatEventTime(Context context, long seconds, boolean timeOnly) {
        if (timeOnly || android.text.format.DateUtils.isToday(toMillis(seconds))) {
            return formatDate(seconds, getTimeFormat(context));
        }
        return formatDate(seconds, getDateTimePattern(context));
    }

    /** "start - end": times only when both fall on one day, else date and time on both sides. */
    public static String formatRange(Context context, long start, long end) {
        if (getStartOfDay(start) == getStartOfDay(end)) {
            String time = getTimeFormat(context);
            return formatDate(start, time) + " - " + formatDate(end, time);
        }
        String pattern = getDateTimePattern(context);
        return formatDate(start, pattern) + " - " + formatDate(end, pattern);
    }

    public static String formatTimeRange(Context context, long start, long end) {
        return formatRange(context, start, end);
    }

    // ----- patterns -----

    private static boolean is24Hour(Context context) {
        Context c = context != null ? context : ContextHolder.get();
        return c == null || DateFormat.is24HourFormat(c);
    }

    public static String getTimeFormat() {
        return getTimeFormat(null);
    }

    public static String getTimeFormat(Context context) {
        return is24Hour(context) ? "HH:mm" : "h:mm a";
    }

    public static String getDateFormat(Context context) {
        return "EEE, d MMM yyyy";
    }

    public static String getDatePattern(Context context) {
        return "EEEE, d MMMM";
    }

    public static String getDateTimeFormat(Context context) {
        return "d MMM yyyy-" + getTimeFormat(context);
    }

    public static String getDateTimePattern(Context context) {
        return "EEE, d MMM " + getTimeFormat(context);
    }

    public static String getDayDatePattern(Context context) {
        return "EEEE d MMMM yyyy";
    }

    public static String getHeaderDateFormat(Context context) {
        return "EEE d MMM";
    }

    public static String getMonthPattern(Context context) {
        return "MMMM yyyy";
    }

    public static String getShortDateFormat(Context context) {
        return "d MMM";
    }

    public static String getTitleDateFormat(Context context) {
        return "EEEE, d MMMM";
    }

    public static String getDateFormatWithYear(Context context) {
        return "d MMM yyyy";
    }

    /** Date and time of a quoted mail header. */
    public static String getDisplayPattern() {
        return "EEE, d MMM yyyy " + getTimeFormat();
    }

    public static Locale getLocale(Context context) {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                return context.getResources().getConfiguration().getLocales().get(0);
            }
            return context.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    // ----- parsing -----

    /** ISO text (Outlook, OneDrive) to seconds; a text without zone is read as UTC. 0 if empty. */
    public static int parseTime(String iso) {
        return parseToSecondsInZone(iso, "UTC");
    }

    public static int parseTimestamp(String iso) {
        return parseTime(iso);
    }

    public static int parseToSeconds(String iso) {
        return parseTime(iso);
    }

    /** An event's date-time written in the given zone (a zone in the text itself wins). */
    public static int parseToSecondsInZone(String dateTime, String timeZone) {
        TimeZone zone = TextUtils.isEmpty(timeZone) ? TimeZone.getTimeZone("UTC") : TimeZone.getTimeZone(timeZone);
        Date date = parseDate(dateTime, zone);
        return date == null ? 0 : dateToTimestamp(date);
    }

    /** Millis of an ISO text, read as UTC when it has no zone. */
    public static long toMillis(String iso) {
        Date date = parseDate(iso, TimeZone.getTimeZone("UTC"));
        return date == null ? 0 : date.getTime();
    }

    /** Normalises a stored date-time to the API's "yyyy-MM-ddTHH:mm:ss", keeping its wall time. */
    public static String toIsoDateTime(String dateTime) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Date date = parseDate(dateTime, utc);
        if (date == null) {
            return dateTime;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(utc);
        return format.format(date);
    }

    static Date parseDate(String text, TimeZone defaultZone) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher m = ISO.matcher(text.trim());
        if (!m.matches()) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                return format.parse(text.trim());
            } catch (ParseException e) {
                return null;
            }
        }
        TimeZone zone = defaultZone;
        String z = m.group(8);
        if (z != null) {
            zone = "Z".equals(z) ? TimeZone.getTimeZone("UTC")
                    : TimeZone.getTimeZone("GMT" + (z.contains(":") ? z : z.substring(0, 3) + ":" + z.substring(3)));
        }
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        String fraction = m.group(7);
        if (fraction != null) {
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        return calendar.getTime();
    }

    private static boolean isZoneId(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.equals(text)) {
                return true;
            }
        }
        return false;
    }
}
