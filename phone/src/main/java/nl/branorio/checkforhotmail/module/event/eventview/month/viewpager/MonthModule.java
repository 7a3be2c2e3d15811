package nl.branorio.checkforhotmail.module.event.eventview.month.viewpager;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/** The fragment's host is attached by now: the module is used from onAttach. */
public class MonthModule {
    private final MonthFragment view;

    public MonthModule(MonthFragment view) {
        this.view = view;
    }

    MonthPresenter provideMonthPresenter(MailDataSource dataSource) {
        return new MonthPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
