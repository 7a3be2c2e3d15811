/*
 * Loads the attachments exchanged with a contact's addresses into the Files tab and opens the one
 * the user taps. Loading turns progress on, then passes the list and an empty-state flag to the
 * tab. A failure turns progress off and goes to the base error handling. Opening goes through the
 * tab's permission request, and only its granted callback reaches openOrDownload.
 */
package nl.branorio.checkforhotmail.module.contact.detail.file;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailContract;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.service.DownloadService;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.PermissionUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The attachments (calendar files left out) of the current account's mails with the contact. A
 * tapped file opens when it is already downloaded; else the download service fetches it and opens
 * it when done.
 */
public class ContactFilePresenter extends BasePresenter<ContactDetailContract.ContactDetailView> {

    /**
     * The tab view; the host view given to the constructor goes to BasePresenter instead.
     */
    private final ContactFileContract.ContactFileView view;

    public ContactFilePresenter(ContactFileContract.ContactFileView view, ContactDetailContract.ContactDetailView host,
                                SchedulerProvider schedulers, MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    public void loadFiles(List<String> emails) {
        view.showProgress(true);
        // The emails are copied into a new list before the data source gets them.
        addSubscription(dataSource.getContactFiles(new ArrayList<>(emails))
                .compose(transformer())
                .subscribe(files -> {
                    view.showFiles(files);
                    // An empty result still reaches showFiles; the empty state is shown on top of
                    // it.
                    view.showEmptyState(files.isEmpty());
                }, throwable -> {
                    view.showProgress(false);
                    handleError(throwable);
                }));
    }

    /** The file is saved to the public Downloads folder, which needs the storage permission. */
    public void openAttachment(AttachmentItem attachment) {
        view.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrantedCallback() {
            @Override
            public void onGranted() {
                openOrDownload(attachment);
            }
        });
    }

    private void openOrDownload(AttachmentItem attachment) {
        File file = FileUtils.getDownloadedFile(attachment, null);
        // The existence check on the expected download path picks between starting a download and
        // opening the file.
        if (!file.exists()) {
            // With no local copy the method returns after starting the download, and nothing is
            // opened from here.
            DownloadService.startDownload(context, attachment.accountId, null, attachment.messageId, 0, attachment, true);
            return;
        }
        Intent intent = FileUtils.createOpenIntent(context, file, attachment.contentType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(Intent.createChooser(FileUtils.createOpenIntent(context, file, "*/*"), file.getName()));
        }
    }
}
