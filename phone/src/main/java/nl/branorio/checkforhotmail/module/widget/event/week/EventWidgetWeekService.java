/*
 * Supplies the week-view widget's remote list: each request for a view factory gets a new
 * EventWeekViewsFactory, built on the application context and the incoming intent.
 */
package nl.branorio.checkforhotmail.module.widget.event.week;

import android.content.Intent;
import android.widget.RemoteViewsService;

import nl.branorio.checkforhotmail.module.widget.event.BaseEventWidgetService;

/**
 * EventView Widget Service
 * <p>
 * Initialize RemoteViewsFactory
 */
public class EventWidgetWeekService extends BaseEventWidgetService {

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EventWeekViewsFactory(getApplicationContext(), intent);
    }
}
