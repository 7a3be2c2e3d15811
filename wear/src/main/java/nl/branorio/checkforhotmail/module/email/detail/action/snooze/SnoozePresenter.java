/*
 * Builds the snooze choices as times computed from the current moment, hands them to the view, and
 * remembers which one is selected. showListSnooze must run before getTimeSnooze, and -1 means
 * nothing is chosen. The this-weekend choice is offered only on weekdays, so the list has three
 * items on Saturday or Sunday and four otherwise.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.snooze;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.SnoozeItem;

public class SnoozePresenter extends BasePresenter<SnoozeContract.View>
        implements SnoozeContract.Action {
    private static final int SNOOZE_TODAY = 1;
    private static final int SNOOZE_TOMORROW = 2;
    private static final int SNOOZE_THIS_WEEKEND = 3;
    private static final int SNOOZE_NEXT_WEEKEND = 4;

    /**
     * Appended to on every showListSnooze call; its indexes are the positions the view sends back
     * through setCurrentPosition.
     */
    private List<SnoozeItem> mSnoozeItems = new ArrayList<>();
    private int mCurrentPosition = -1;

    public SnoozePresenter(@NonNull SnoozeContract.View presenterView) {
        super(presenterView);
    }

    @Override
    public void showListSnooze() {
        mSnoozeItems.add(new SnoozeItem(SNOOZE_TODAY,
                mContext.getString(R.string.text_snooze_one_hour),getScheduleCalendar(SNOOZE_TODAY).getTimeInMillis()));
        mSnoozeItems.add(new SnoozeItem(SNOOZE_TOMORROW,
                mContext.getString(R.string.text_snooze_tomorrow),getScheduleCalendar(SNOOZE_TOMORROW).getTimeInMillis()));
        // On Saturday or Sunday the this-weekend entry is left out, which moves the next-week
        // entry from index 3 to index 2.
        if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) !=  Calendar.SATURDAY
                && Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            mSnoozeItems.add(new SnoozeItem(SNOOZE_THIS_WEEKEND,
                    mContext.getString(R.string.text_snooze_this_weekend),getScheduleCalendar(SNOOZE_THIS_WEEKEND).getTimeInMillis()));
        }
        mSnoozeItems.add(new SnoozeItem(SNOOZE_NEXT_WEEKEND,
                mContext.getString(R.string.text_snooze_next_week),getScheduleCalendar(SNOOZE_NEXT_WEEKEND).getTimeInMillis()));
        mPresenterView.renderView(mSnoozeItems);
    }

    /**
     * get Date corresponded to action
     */
    public static Calendar getScheduleCalendar(int action) {
        //currentCalendar
        Calendar scheduleCalendar = Calendar.getInstance();
        // Example: called on a Tuesday at 14:25:37, today gives 15:25:00 and tomorrow gives
        // Wednesday 09:00:00.
        switch (action){
            case SNOOZE_TODAY:
                scheduleCalendar.add(Calendar.HOUR_OF_DAY, 1);
                break;
            case SNOOZE_TOMORROW:
                scheduleCalendar.add(Calendar.DATE, 1);
                scheduleCalendar.set(Calendar.HOUR_OF_DAY, 9);
                scheduleCalendar.set(Calendar.MINUTE,0);
                break;
            case SNOOZE_THIS_WEEKEND:
                // Moves to Saturday within the calendar's current week, then fixes the time at
                // 09:00.
                scheduleCalendar.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
                scheduleCalendar.set(Calendar.HOUR_OF_DAY, 9);
                scheduleCalendar.set(Calendar.MINUTE,0);
                break;
            case SNOOZE_NEXT_WEEKEND:
                // Goes one week ahead, then to Monday of that week at 09:00.
                scheduleCalendar.add(Calendar.WEEK_OF_YEAR,1);
                scheduleCalendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
                scheduleCalendar.set(Calendar.HOUR_OF_DAY, 9);
                scheduleCalendar.set(Calendar.MINUTE,0);
                break;
        }
        // Runs for every action, including unknown ones, which return the current time with
        // seconds zeroed.
        scheduleCalendar.set(Calendar.SECOND, 0);
        return scheduleCalendar;
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    @Override
    public long getTimeSnooze() {
        // Requires a selected position; the activity calls this only from the choose button, which
        // is visible only once a position is set.
        return mSnoozeItems.get(mCurrentPosition).getTime();
    }
}
