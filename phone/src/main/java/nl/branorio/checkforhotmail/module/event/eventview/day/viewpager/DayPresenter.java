/*
 * Loads the events for one day pager page: loadEvents maps calendar names to ids, asks the data
 * source for timed events between startTime and endTime, and hands the list to the page view,
 * while errors go to the base presenter's handler.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.viewpager;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewPresenter;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

import java.util.List;

/**
 * The stored events of the chosen calendars that overlap one day.
 */
public class DayPresenter extends BasePresenter<BaseView> {

    /**
     * The page view; the host given to the base class is a separate view.
     */
    private final DayContract.View view;

    public DayPresenter(DayContract.View view, BaseView host, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    public void loadEvents(List<String> calendarNames, int startTime, int endTime) {
        addSubscription(dataSource.getTimeEvents(EventViewPresenter.toCalendarIds(calendarNames), false, startTime, endTime, null)
                .compose(transformer())
                .subscribe(view::setEvents, this::handleError));
    }
}
