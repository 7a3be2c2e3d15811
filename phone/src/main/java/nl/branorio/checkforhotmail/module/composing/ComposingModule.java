/*
 * Holds the composing view and, on each request, builds a new ComposingPresenter for it from the
 * given mail data source and a new SchedulerProvider.
 */
package nl.branorio.checkforhotmail.module.composing;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ComposingModule {
    private final ComposingContract.ComposingView view;

    public ComposingModule(ComposingContract.ComposingView view) {
        this.view = view;
    }

    ComposingPresenter provideComposingPresenter(MailDataSource dataSource) {
        return new ComposingPresenter(dataSource, view, new SchedulerProvider());
    }
}
