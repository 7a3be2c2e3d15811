package nl.branorio.checkforhotmail.util.reminder;

import com.alphamailapps.connectmailforoutlook.R;

/**
 * The reminder choices of an event. value is what the settings store, minutes the time before
 * the start (-1 = no reminder) and labelResId the text shown.
 */
public enum ReminderOption {
    NONE(0, -1, R.string.util_reminder_none),
    AT_START(1, 0, R.string.util_reminder_at_start),
    MINUTES_5(2, 5, R.string.util_reminder_5),
    MINUTES_15(3, 15, R.string.util_reminder_15),
    MINUTES_30(4, 30, R.string.util_reminder_30),
    HOUR_1(5, 60, R.string.util_reminder_60),
    DAY_1(6, 1440, R.string.util_reminder_1440),
    WEEK_1(7, 10080, R.string.util_reminder_10080);

    public final int value;
    public final int minutes;
    public final int labelResId;

    ReminderOption(int value, int minutes, int labelResId) {
        this.value = value;
        this.minutes = minutes;
        this.labelResId = labelResId;
    }
}
