package nl.branorio.checkforhotmail.utils;

import java.util.concurrent.TimeUnit;

/**
 * Text helpers of the watch screens.
 */
public class StringUtils {

    private StringUtils() {
        throw new IllegalAccessError(StringUtils.class.getName());
    }

    /**
     * The reminder of an event, e.g. "15 minutes before", "1 hour before", "2 days before"; "At time
     * of event" for 0.
     */
    public static String getTextRemindBeforeEventStart(int minutes) {
        if (minutes <= 0) {
            return "At time of event";
        }
        long days = TimeUnit.MINUTES.toDays(minutes);
        if (days > 0 && minutes % TimeUnit.DAYS.toMinutes(1) == 0) {
            return plural(days, "day") + " before";
        }
        long hours = TimeUnit.MINUTES.toHours(minutes);
        if (hours > 0 && minutes % 60 == 0) {
            return plural(hours, "hour") + " before";
        }
        return plural(minutes, "minute") + " before";
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }
}
