/*
 * Presenter of the all-files screen that only hands its view, schedulers and data source to
 * BasePresenter; it adds no methods of its own.
 */
package nl.branorio.checkforhotmail.module.file.all;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class AllFilesPresenter extends BasePresenter<AllFilesContract.AllFilesView> {

    public AllFilesPresenter(AllFilesContract.AllFilesView view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }
}
