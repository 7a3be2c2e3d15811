/*
 * Loads, for one week page, the stored events of the given calendars between two bounds and passes
 * the list to the page's showEvents, while a failure goes to the inherited handleError instead.
 * The stream runs through the base transformer and is registered with addSubscription.
 */
package nl.branorio.checkforhotmail.module.event.eventview.week.viewpager;

import java.util.List;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewPresenter;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The stored events of the chosen calendars that overlap one week.
 */
public class WeekPresenter extends BasePresenter<BaseView> {

    private final WeekContract.WeekView view;

    public WeekPresenter(WeekContract.WeekView view, BaseView host, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    /**
     * weekStart and weekEnd go to getTimeEvents as given, so the caller decides their unit and
     * range; calendar names are first turned into ids.
     */
    public void loadEvents(List<String> calendarNames, int weekStart, int weekEnd) {
        addSubscription(dataSource.getTimeEvents(EventViewPresenter.toCalendarIds(calendarNames), false, weekStart, weekEnd, null)
                .compose(transformer())
                .subscribe(view::showEvents, this::handleError));
    }
}
