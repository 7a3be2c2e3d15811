package nl.branorio.checkforhotmail.module.detail.conversation;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ConversationModule {
    private final ConversationFragment view;

    public ConversationModule(ConversationFragment view) {
        this.view = view;
    }

    /** The page's host is attached by now: the module is used from onAttach. */
    ConversationPresenter provideConversationPresenter(MailDataSource dataSource) {
        return new ConversationPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
