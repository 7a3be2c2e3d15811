package nl.branorio.checkforhotmail.module.event.eventview.day.fragment;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/** The fragment's host is attached by now: the module is used from onAttach. */
public class DayEventModule {
    private final DayEventFragment view;

    public DayEventModule(DayEventFragment view) {
        this.view = view;
    }

    DayEventPresenter provideDayEventPresenter(MailDataSource dataSource) {
        return new DayEventPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
