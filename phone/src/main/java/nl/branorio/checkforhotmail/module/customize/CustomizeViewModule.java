/*
 * Keeps the view it was made with and hands it, with a new SchedulerProvider and the given data
 * source, to each CustomizeViewPresenter it creates.
 */
package nl.branorio.checkforhotmail.module.customize;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class CustomizeViewModule {
    private final CustomizeViewContract.CustomizeView view;

    public CustomizeViewModule(CustomizeViewContract.CustomizeView view) {
        this.view = view;
    }

    CustomizeViewPresenter provideCustomizeViewPresenter(MailDataSource dataSource) {
        return new CustomizeViewPresenter(view, new SchedulerProvider(), dataSource);
    }
}
