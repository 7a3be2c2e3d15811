package nl.branorio.checkforhotmail.module.event.eventview.list;

import java.util.List;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewPresenter;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The stored events of the chosen calendars, one item for each day an event covers, in day
 * order (getEvents). The first load scrolls to today; later loads only replace the rows.
 */
public class ListEventPresenter extends BasePresenter<BaseView> {

    private final ListEventContract.ListEventView view;
    private boolean loaded;

    public ListEventPresenter(ListEventContract.ListEventView view, BaseView host, SchedulerProvider schedulers,
                              MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    public void loadEvents(List<String> selectedCalendars) {
        view.setLoading(true);
        addSubscription(dataSource.getEvents(EventViewPresenter.toCalendarIds(selectedCalendars))
                .compose(transformer())
                .subscribe(events -> {
                    view.showEmptyState(events.isEmpty());
                    if (!events.isEmpty()) {
                        view.showEvents(events, loaded);
                        loaded = true;
                    }
                }, throwable -> {
                    view.setLoading(false);
                    handleError(throwable);
                }));
    }
}
