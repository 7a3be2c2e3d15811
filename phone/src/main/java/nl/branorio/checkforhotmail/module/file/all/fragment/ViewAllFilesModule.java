/*
 * Keeps one all-files fragment and builds a new ViewAllFilesPresenter for it on each call, with a
 * fresh SchedulerProvider and the given data source.
 */
package nl.branorio.checkforhotmail.module.file.all.fragment;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ViewAllFilesModule {
    private final ViewAllFilesFragment page;

    public ViewAllFilesModule(ViewAllFilesFragment page) {
        this.page = page;
    }

    /** The page's presenter works in its screen (the host activity, a BaseView). */
    ViewAllFilesPresenter provideViewAllFilesPresenter(MailDataSource dataSource) {
        // The cast throws ClassCastException if the host activity does not implement BaseView.
        return new ViewAllFilesPresenter((BaseView) page.getActivity(), page, new SchedulerProvider(), dataSource);
    }
}
