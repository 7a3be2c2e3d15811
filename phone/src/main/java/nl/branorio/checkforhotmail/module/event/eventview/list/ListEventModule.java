package nl.branorio.checkforhotmail.module.event.eventview.list;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/** The fragment's host is attached by now: the module is used from onAttach. */
public class ListEventModule {
    private final ListEventFragment view;

    public ListEventModule(ListEventFragment view) {
        this.view = view;
    }

    ListEventPresenter provideListEventPresenter(MailDataSource dataSource) {
        return new ListEventPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
