/*
 * Keeps a user id plus one nested Settings block of swipe, sort, signature, calendar, reminder,
 * alert and isQuite preferences, which Gson maps under user_id and setting. Each outer getter and
 * setter reads or writes the matching private field of that single Settings instance, so callers
 * never handle Settings directly. Every field carries @Expose, which matters when Gson is built to
 * include only exposed fields.
 */
package nl.branorio.checkforhotmail.data.model.vo.amos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.SignatureItem;

public class UserVO {

    @Expose
    @SerializedName("user_id")
    public String userId;

    @Expose
    @SerializedName("setting")
    public Settings settings;


    /**
     * No-arg constructor for deserialization; it leaves settings null, so every accessor below
     * throws NullPointerException until a setting block has been read in.
     */
    public UserVO(){}

    /**
     * Starts with a fresh Settings whose ints are 0, booleans false and signature list empty, so
     * the accessors work at once.
     */
    public UserVO(String userId){
        this.userId = userId;
        settings = new Settings();
    }


    public int getSwipeMailLeft() {
        return settings.swipeMailLeft;
    }

    public void setSwipeMailLeft(int swipeMailLeft) {
        settings.swipeMailLeft = swipeMailLeft;
    }

    public int getSwipeMailRight() {
        return settings.swipeMailRight;
    }

    public void setSwipeMailRight(int swipeMailRight) {
        settings.swipeMailRight = swipeMailRight;
    }

    public int getDefaultMailSort() {
        return settings.defaultMailSort;
    }

    public void setDefaultMailSort(int defaultMailSort) {
        settings.defaultMailSort = defaultMailSort;
    }

    /**
     * Returns the list held by Settings itself, so a caller's edits change the stored signatures
     * directly.
     */
    public List<SignatureItem> getSignatureMail() {
        return settings.signatureMail;
    }

    /**
     * Stores the given reference as is; passing null replaces the empty default list with null.
     */
    public void setSignatureMail(List<SignatureItem> signatureMail) {
        settings.signatureMail = signatureMail;
    }

    public int getDefaultCalendarView() {
        return settings.defaultCalendarView;
    }

    public void setDefaultCalendarView(int defaultCalendarView) {
        settings.defaultCalendarView = defaultCalendarView;
    }

    public int getWeekCalendarStartDay() {
        return settings.weekCalendarStartDay;
    }

    public void setWeekCalendarStartDay(int weekCalendarStartDay) {
        settings.weekCalendarStartDay = weekCalendarStartDay;
    }

    public int getReminderEventCreate() {
        return settings.reminderEventCreate;
    }

    public void setReminderEventCreate(int reminderEventCreate) {
        settings.reminderEventCreate = reminderEventCreate;
    }

    public int getReminderEventAllDay() {
        return settings.reminderEventAllDay;

    }
    public void setReminderEventAllDay(int reminderEventAllDay) {
        settings.reminderEventAllDay = reminderEventAllDay;
    }

    public int getReminderEventInvited() {
        return settings.reminderEventInvited;

    }
    public void setReminderEventInvited(int reminderEventInvited) {
        settings.reminderEventInvited = reminderEventInvited;
    }

    public boolean isNotifyEventStart() {
        return settings.isNotifyEventStart;
    }

    public void setNotifyEventStart(boolean notifyEventStart) {
        settings.isNotifyEventStart = notifyEventStart;
    }

    public boolean isAlertSound() {
        return settings.alertSound;
    }

    public void setAlertSound(boolean alertSound) {
        settings.alertSound = alertSound;
    }

    public boolean isAlertVibration() {
        return settings.alertVibration;
    }

    public void setAlertVibration(boolean alertVibration) {
        settings.alertVibration = alertVibration;
    }

    public boolean isAlertLED() {
        return settings.alertLED;
    }

    public void setAlertLED(boolean alertLED) {
        settings.alertLED = alertLED;
    }

    /**
     * isQuite, quiteTimeFrom and quiteTimeTo are stored as given, with no range or ordering check
     * between the from and to values.
     */
    public boolean isQuite() {
        return settings.isQuite;
    }

    public void setQuite(boolean quite) {
        settings.isQuite = quite;
    }

    public int getQuiteTimeFrom() {
        return settings.quiteTimeFrom;
    }

    public void setQuiteTimeFrom(int quiteTimeFrom) {
        settings.quiteTimeFrom = quiteTimeFrom;
    }

    public int getQuiteTimeTo() {
        return settings.quiteTimeTo;
    }

    public void setQuiteTimeTo(int quiteTimeTo) {
        settings.quiteTimeTo = quiteTimeTo;
    }


    /**
     * Static, so Gson can create it without an outer UserVO; its private fields are reached
     * through the outer accessors, which Java allows for a nested class.
     */
    public static class Settings{

        @Expose
        private int swipeMailLeft;

        @Expose
        private int swipeMailRight;

        @Expose
        private int defaultMailSort;

        /**
         * Starts as an empty ArrayList so a new Settings never holds a null list; a parsed setting
         * block may replace it.
         */
        @Expose
        private List<SignatureItem> signatureMail = new ArrayList<SignatureItem>();

        @Expose
        private int defaultCalendarView;

        @Expose
        private int weekCalendarStartDay;

        @Expose
        private int reminderEventCreate;

        @Expose
        private int reminderEventAllDay;

        @Expose
        private int reminderEventInvited;

        @Expose
        private boolean isNotifyEventStart;

        @Expose
        private boolean alertSound;

        @Expose
        private boolean alertVibration;

        @Expose
        private boolean alertLED;

        @Expose
        private boolean isQuite;

        @Expose
        private int quiteTimeFrom;

        @Expose
        private int quiteTimeTo;

    }
}
