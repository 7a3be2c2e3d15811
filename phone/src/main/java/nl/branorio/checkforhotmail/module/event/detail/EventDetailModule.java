/*
 * Holds the screen's view and makes its presenter, each call with a new SchedulerProvider and the
 * given data source.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class EventDetailModule {
    private final EventDetailContract.View view;

    public EventDetailModule(EventDetailContract.View view) {
        this.view = view;
    }

    EventDetailPresenter provideEventDetailPresenter(MailDataSource dataSource) {
        return new EventDetailPresenter(view, new SchedulerProvider(), dataSource);
    }
}
