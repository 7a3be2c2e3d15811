/*
 * Builds the month pager's pages, each the start in seconds of one month. setupMonths takes a
 * second inside a month, moves to midnight on its 1st and fills 49 entries, from 24 months before
 * to 24 after, so the asked month sits at index 24. Call it before reading the list or either
 * index; setSelectedPage then follows the pager.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The months of the month pager, as the first second of each month: two years before to two
 * years after the month asked for, which is the current one.
 */
public class MonthEventPresenter extends BasePresenter<BaseView> {

    static final int MONTHS_EACH_WAY = 24;

    private final MonthEventContract.MonthEventView view;
    private final List<Integer> months = new ArrayList<>();
    private int currentMonthIndex;
    private int selectedPage;

    public MonthEventPresenter(MonthEventContract.MonthEventView view, BaseView host, SchedulerProvider schedulers,
                               MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    public void setupMonths(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: for a second in March, the 1st of March minus 24 months is the 1st of March two
        // years earlier; each loop pass then adds one calendar month, so months of any length step
        // correctly.
        calendar.add(Calendar.MONTH, -MONTHS_EACH_WAY);
        months.clear();
        for (int i = 0; i <= 2 * MONTHS_EACH_WAY; i++) {
            months.add((int) (calendar.getTimeInMillis() / 1000L));
            calendar.add(Calendar.MONTH, 1);
        }
        // selectedPage resets to the middle too, dropping any earlier selection.
        currentMonthIndex = MONTHS_EACH_WAY;
        selectedPage = currentMonthIndex;
    }

    public List<Integer> getMonths() {
        return months;
    }

    public int getCurrentMonthIndex() {
        return currentMonthIndex;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }
}
