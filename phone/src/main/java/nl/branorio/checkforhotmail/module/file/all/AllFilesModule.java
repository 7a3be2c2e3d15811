/*
 * Keeps the all-files view given at construction and makes a new AllFilesPresenter for it on each
 * call, with a fresh SchedulerProvider and the given data source.
 */
package nl.branorio.checkforhotmail.module.file.all;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class AllFilesModule {
    private final AllFilesContract.AllFilesView view;

    public AllFilesModule(AllFilesContract.AllFilesView view) {
        this.view = view;
    }

    AllFilesPresenter provideAllFilesPresenter(MailDataSource dataSource) {
        return new AllFilesPresenter(view, new SchedulerProvider(), dataSource);
    }
}
