package nl.branorio.checkforhotmail.module.event.eventview.week.fragment;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The days of the week pager, seven per page (whole weeks starting on the user's first day of
 * the week, from a year before to a year after this week), and the day the pager is on.
 */
public class WeekEventPresenter extends BasePresenter<BaseView> {

    static final int WEEKS_EACH_WAY = 52;

    private final WeekEventContract.View view;
    private List<DayItem> days = new ArrayList<>();
    private int currentDayIndex;

    public WeekEventPresenter(WeekEventContract.View view, BaseView host, SchedulerProvider schedulers,
                              MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    @Override
    public void start() {
        days = DayItem.buildWeeks(CalendarLayoutUtils.getFirstDayOfWeek(), WEEKS_EACH_WAY, WEEKS_EACH_WAY);
        currentDayIndex = getTodayIndex();
    }

    public List<DayItem> getDays() {
        return days;
    }

    public int getCurrentDayIndex() {
        return currentDayIndex;
    }

    public void setCurrentDayIndex(int currentDayIndex) {
        this.currentDayIndex = currentDayIndex;
    }

    public int getTodayIndex() {
        return DayItem.indexOfToday(days);
    }
}
