/*
 * Keeps the detail view and gives it, with a new SchedulerProvider and the data source passed in,
 * to every DetailPresenter it makes.
 */
package nl.branorio.checkforhotmail.module.detail;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class DetailModule {
    private final DetailContract.View view;

    public DetailModule(DetailContract.View view) {
        this.view = view;
    }

    DetailPresenter provideDetailPresenter(MailDataSource dataSource) {
        return new DetailPresenter(view, new SchedulerProvider(), dataSource);
    }
}
