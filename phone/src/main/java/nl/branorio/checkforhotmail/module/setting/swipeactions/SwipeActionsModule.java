/*
 * Keeps the swipe-actions view and makes a new presenter for it on each call, with a new
 * SchedulerProvider and the given data source.
 */
package nl.branorio.checkforhotmail.module.setting.swipeactions;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class SwipeActionsModule {
    private final SwipeActionsContract.SwipeActionsView view;

    public SwipeActionsModule(SwipeActionsContract.SwipeActionsView view) {
        this.view = view;
    }

    SwipeActionsPresenter provideSwipeActionsPresenter(MailDataSource dataSource) {
        return new SwipeActionsPresenter(view, new SchedulerProvider(), dataSource);
    }
}
