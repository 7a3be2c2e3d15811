/*
 * Builds the RecentFilePresenter for either the recent-files screen or one of its pages. The
 * screen constructor leaves the page null, and the page constructor uses the page's host activity
 * as the view. Each provide call makes a new presenter with a new SchedulerProvider.
 */
package nl.branorio.checkforhotmail.module.file.recent;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.file.recent.fragment.RecentFileFragment;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class RecentFileModule {
    private final BaseView view;
    private final RecentFileContract.RecentFileView page;

    public RecentFileModule(RecentFileContract.View view) {
        this.view = view;
        this.page = null;
    }

    /** A page's presenter works in its screen (the host activity, a BaseView). */
    public RecentFileModule(RecentFileFragment page) {
        // The host activity must implement BaseView, or this cast throws ClassCastException.
        this.view = (BaseView) page.getActivity();
        this.page = page;
    }

    RecentFilePresenter provideRecentFilePresenter(MailDataSource dataSource) {
        return new RecentFilePresenter(view, page, new SchedulerProvider(), dataSource);
    }
}
