/*
 * Holds the screen's view and, on each call, makes a presenter for it with a new SchedulerProvider
 * and the data source the component passes in.
 */
package nl.branorio.checkforhotmail.module.setting.quickreply;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class QuickReplyModule {
    private final QuickReplyContract.View view;

    public QuickReplyModule(QuickReplyContract.View view) {
        this.view = view;
    }

    QuickReplyPresenter provideQuickReplyPresenter(MailDataSource dataSource) {
        return new QuickReplyPresenter(view, new SchedulerProvider(), dataSource);
    }
}
