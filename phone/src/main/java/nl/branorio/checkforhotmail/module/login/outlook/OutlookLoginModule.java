/*
 * Holds the Microsoft sign-in screen that will be the view, and builds a presenter for it from the
 * two repositories it is given.
 */
package nl.branorio.checkforhotmail.module.login.outlook;

import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class OutlookLoginModule {
    private final OutlookLoginContract.View view;

    public OutlookLoginModule(OutlookLoginContract.View view) {
        this.view = view;
    }

    OutlookLoginPresenter provideOutlookLoginPresenter(MailDataSource dataSource, AmosRepository amosRepository) {
        // Each call gives a new presenter and a new SchedulerProvider, all bound to the single
        // view this module was built with.
        return new OutlookLoginPresenter(view, new SchedulerProvider(), dataSource, amosRepository);
    }
}
