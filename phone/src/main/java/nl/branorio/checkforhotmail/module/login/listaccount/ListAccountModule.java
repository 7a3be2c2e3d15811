/*
 * Holds the screen that will be the view and builds a presenter for it from a data source it is
 * given.
 */
package nl.branorio.checkforhotmail.module.login.listaccount;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ListAccountModule {
    private final ListAccountContract.View view;

    public ListAccountModule(ListAccountContract.View view) {
        this.view = view;
    }

    ListAccountPresenter provideListAccountPresenter(MailDataSource dataSource) {
        // Each call gives a new presenter and a new SchedulerProvider; the view is the same one
        // every time.
        return new ListAccountPresenter(view, new SchedulerProvider(), dataSource);
    }
}
