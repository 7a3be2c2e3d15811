package nl.branorio.checkforhotmail.module.event.eventview.day.viewpager;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/** The fragment's host is attached by now: the module is used from onAttach. */
public class DayModule {
    private final DayFragment view;

    public DayModule(DayFragment view) {
        this.view = view;
    }

    DayPresenter provideDayPresenter(MailDataSource dataSource) {
        return new DayPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
