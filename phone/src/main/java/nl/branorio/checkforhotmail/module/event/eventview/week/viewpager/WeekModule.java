package nl.branorio.checkforhotmail.module.event.eventview.week.viewpager;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.event.eventview.week.fragment.WeekEventFragment;
import nl.branorio.checkforhotmail.module.event.eventview.week.fragment.WeekEventPresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Used by both the week pager (WeekEventFragment) and its pages (WeekFragment), one constructor
 * for each. The fragment's host is attached by now: the module is used from onAttach.
 */
public class WeekModule {
    private final WeekEventFragment weekEventView;
    private final WeekFragment weekView;

    public WeekModule(WeekEventFragment view) {
        this.weekEventView = view;
        this.weekView = null;
    }

    public WeekModule(WeekFragment view) {
        this.weekEventView = null;
        this.weekView = view;
    }

    WeekEventPresenter provideWeekEventPresenter(MailDataSource dataSource) {
        return new WeekEventPresenter(weekEventView, weekEventView.activity, new SchedulerProvider(), dataSource);
    }

    WeekPresenter provideWeekPresenter(MailDataSource dataSource) {
        return new WeekPresenter(weekView, weekView.activity, new SchedulerProvider(), dataSource);
    }
}
