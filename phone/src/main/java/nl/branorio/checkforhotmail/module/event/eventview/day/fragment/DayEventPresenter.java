package nl.branorio.checkforhotmail.module.event.eventview.day.fragment;

import java.util.List;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The days of the day pager and its header: whole weeks (starting on the user's first day of the
 * week) from a year before to a year after this week. Today starts selected.
 */
public class DayEventPresenter extends BasePresenter<BaseView> {

    static final int WEEKS_EACH_WAY = 52;

    private final DayEventContract.View view;
    private final List<DayItem> days;
    private int currentPosition;

    public DayEventPresenter(DayEventContract.View view, BaseView host, SchedulerProvider schedulers,
                             MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
        days = DayItem.buildWeeks(CalendarLayoutUtils.getFirstDayOfWeek(), WEEKS_EACH_WAY, WEEKS_EACH_WAY);
        currentPosition = getTodayPosition();
        days.get(currentPosition).setSelected(true);
    }

    public List<DayItem> getDays() {
        return days;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getTodayPosition() {
        return DayItem.indexOfToday(days);
    }

    /** Fills the header and shows the week of the current day. */
    public void loadHeaderDays() {
        view.setHeaderDays(days);
        view.scrollToPosition(getHeaderPosition(CalendarLayoutUtils.getFirstDayOfWeek(), days.get(currentPosition)));
    }

    /** Index of the first day of the day's week (weeks starting on firstDayOfWeek), -1 if absent. */
    public int getHeaderPosition(int firstDayOfWeek, DayItem dayItem) {
        int index = days.indexOf(dayItem);
        if (index < 0) {
            return -1;
        }
        return index - (dayItem.getDayOfWeek() - firstDayOfWeek + 7) % 7;
    }
}
