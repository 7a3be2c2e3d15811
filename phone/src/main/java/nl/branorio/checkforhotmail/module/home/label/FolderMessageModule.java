package nl.branorio.checkforhotmail.module.home.label;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class FolderMessageModule {
    private final FolderMessageFragment view;

    public FolderMessageModule(FolderMessageFragment view) {
        this.view = view;
    }

    /** The list's host is attached by now: the module is used from onAttach. */
    FolderMessagePresenter provideFolderMessagePresenter(MailDataSource dataSource) {
        return new FolderMessagePresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
