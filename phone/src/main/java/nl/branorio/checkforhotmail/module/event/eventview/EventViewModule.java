/*
 * Keeps the calendar screen's view and creates its presenter with a new SchedulerProvider and the
 * data source passed in.
 */
package nl.branorio.checkforhotmail.module.event.eventview;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class EventViewModule {
    private final EventViewContract.View view;

    public EventViewModule(EventViewContract.View view) {
        this.view = view;
    }

    EventViewPresenter provideEventViewPresenter(MailDataSource dataSource) {
        return new EventViewPresenter(view, new SchedulerProvider(), dataSource);
    }
}
