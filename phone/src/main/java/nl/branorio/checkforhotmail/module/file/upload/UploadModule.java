package nl.branorio.checkforhotmail.module.file.upload;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class UploadModule {
    private final UploadContract.UploadView view;

    public UploadModule(UploadContract.UploadView view) {
        this.view = view;
    }

    UploadPresenter provideUploadPresenter(MailDataSource dataSource) {
        return new UploadPresenter(view, new SchedulerProvider(), dataSource);
    }
}
