package nl.branorio.checkforhotmail.module.event.eventview.month.fragment;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/** The fragment's host is attached by now: the module is used from onAttach. */
public class MonthEventModule {
    private final MonthEventFragment view;

    public MonthEventModule(MonthEventFragment view) {
        this.view = view;
    }

    MonthEventPresenter provideMonthEventPresenter(MailDataSource dataSource) {
        return new MonthEventPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
