package nl.branorio.checkforhotmail.module.file.recent;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.data.model.vo.drive.RecentFileVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.file.all.fragment.DriveDownloads;
import nl.branorio.checkforhotmail.module.file.all.fragment.ViewAllFilesPresenter;
import nl.branorio.checkforhotmail.module.file.model.AccountFile;
import nl.branorio.checkforhotmail.module.file.model.FileGroup;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.service.DownloadService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.UriUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The recent files, for the screen (its account filter) and for each page: tab 0 the newest mail
 * attachments of each mail account, tab 1 the newest OneDrive files of each storage account. A
 * file is opened once downloaded, else downloaded first: an attachment by DownloadService (which opens
 * it when done), a drive file by the system's DownloadManager (opened on its completion broadcast).
 */
public class RecentFilePresenter extends BasePresenter<BaseView> {
    private static final String KEY_FILTERS = "key_recent_file_filters";

    private final RecentFileContract.RecentFileView<?> page;
    private List<AccountFile> filters;
    /** The drive downloads asked of the DownloadManager; those to open, or to hand on (pick mode), when done. */
    private final DriveDownloads downloads = new DriveDownloads();

    public RecentFilePresenter(BaseView view, RecentFileContract.RecentFileView<?> page, SchedulerProvider schedulers,
                               MailDataSource dataSource) {
        super(view, schedulers, dataSource);
        this.page = page;
    }

    private RecentFileContract.RecentFileView<?> page() {
        return page;
    }

    // ----- the screen -----

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(Bundle state) {
        if (state != null && state.getSerializable(KEY_FILTERS) != null) {
            filters = (List<AccountFile>) state.getSerializable(KEY_FILTERS);
        }
    }

    public void saveInstanceState(Bundle state) {
        state.putSerializable(KEY_FILTERS, new ArrayList<>(getAccountFilters()));
    }

    /** Accounts added since the filters were made (a OneDrive sign-in) get a ticked row; the others keep theirs. */
    public void loadFiles() {
        List<AccountFile> all = new ArrayList<>();
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null) {
            for (AccountItem account : profile.getAccounts()) {
                all.add(new AccountFile(account.getId(), account.getEmail(), true, false));
            }
            for (AccountStorageItem storage : profile.getAccountStorages()) {
                all.add(new AccountFile(storage.getId(), storage.getEmail(), false, true));
            }
        }
        if (filters == null) {
            filters = all;
            return;
        }
        for (AccountFile added : all) {
            boolean listed = false;
            for (AccountFile filter : filters) {
                listed |= filter.getAccountId().equals(added.getAccountId()) && filter.hasOnedrive() == added.hasOnedrive();
            }
            if (!listed) {
                filters.add(added);
            }
        }
    }

    /** The dialog ticks copies: its Cancel leaves the filters as they were, and only its Save applies them. */
    public void onFilterClicked() {
        List<AccountFile> copies = new ArrayList<>();
        for (AccountFile filter : getAccountFilters()) {
            AccountFile copy = new AccountFile(filter.getAccountId(), filter.getEmail(), filter.hasAttachment(), filter.hasOnedrive());
            copy.setAttachmentChecked(filter.isAttachmentChecked());
            copy.setOnedriveChecked(filter.isOnedriveChecked());
            copies.add(copy);
        }
        ((RecentFileContract.View) mvpView).showFilterDialog(copies);
    }

    /** One filter row per address: its mail attachments and its OneDrive, each shown until unticked. */
    public List<AccountFile> getAccountFilters() {
        if (filters == null) {
            loadFiles();
        }
        return filters;
    }

    public void applyAccountFilters(List<AccountFile> chosen) {
        filters = chosen;
    }

    /** The file picked on the all-files screen (request 3002), handed on to the caller. */
    public void onFilePicked(Intent data) {
        UriUtils.ResourceInfo picked = data == null ? null : data.getParcelableExtra("extra_onedrive_item");
        ((RecentFileContract.View) mvpView).onResourceSelected(picked);
    }

    // ----- a page -----

    public void onCreate(Bundle state) {
    }

    public void onViewCreated(Bundle state) {
    }

    public void loadFiles(int viewMode, List<AccountFile> accountFilters) {
        List<FileGroup> groups = new ArrayList<>();
        for (AccountFile filter : accountFilters) {
            if (viewMode == 0 && filter.hasAttachment() && filter.isAttachmentChecked()) {
                AccountItem account = AccountUtil.getAccount(filter.getAccountId());
                if (account != null) {
                    // A mail account's group is bound with a list (empty until its attachments are read).
                    groups.add(new FileGroup(account, new ArrayList<>()));
                }
            } else if (viewMode == 1 && filter.hasOnedrive() && filter.isOnedriveChecked()) {
                AccountStorageItem storage = AccountUtil.getStorageAccount(filter.getAccountId());
                if (storage != null) {
                    groups.add(new FileGroup(storage, null));
                }
            }
        }
        page().showFiles(groups);
        for (int i = 0; i < groups.size(); i++) {
            loadGroup(groups.get(i), i);
        }
    }

    private void loadGroup(FileGroup group, int position) {
        if (group.getItem() instanceof AccountItem) {
            addSubscription(dataSource.getAllAttachmentFiles((AccountItem) group.getItem())
                    .compose(transformer())
                    .subscribe(attachments -> {
                        List<AttachmentItem> newest = new ArrayList<>(attachments);
                        Collections.sort(newest, (a, b) -> b.receivedDate - a.receivedDate);
                        // The rows show the attachments themselves (sender, open and download as attachments).
                        group.setFiles(newest);
                        page().notifyFileChanged(null, position);
                    }, this::handleError));
        } else {
            AccountStorageItem storage = (AccountStorageItem) group.getItem();
            addSubscription(dataSource.getRecentFiles(storage.getToken())
                    .compose(transformer())
                    .subscribe(recent -> {
                        List<ViewAllFilesItem> files = new ArrayList<>();
                        if (recent.values != null) {
                            for (RecentFileVO vo : recent.values) {
                                files.add(toItem(storage.getId(), vo));
                            }
                        }
                        page().updateItemFiles(files, position);
                    }, this::handleError));
        }
    }

    private static ViewAllFilesItem toItem(String accountId, RecentFileVO vo) {
        StorageVO storage = new StorageVO();
        storage.id = vo.remoteItem.id;
        storage.name = vo.remoteItem.name;
        storage.size = vo.remoteItem.size;
        storage.lastModifiedDateTime = vo.lastModifiedDateTime;
        return new ViewAllFilesItem(accountId, storage);
    }

    /** A drive download of this page ended: the file is on the device, and opened when that was asked. */
    public void onDownloadComplete(long downloadId) {
        ViewAllFilesItem item = downloads.finish(downloadId);
        if (item == null) {
            return;
        }
        DriveDownloads.Then then = downloads.then(downloadId);
        if (then == DriveDownloads.Then.OPEN) {
            page().openFile(item.downloadedFile, item.mimeType);
        } else if (then == DriveDownloads.Then.PICK) {
            page().onResourceReady(ViewAllFilesPresenter.resource(item));
        }
    }

    /** The row menu's offline entry (10003): the drive file is kept on the device, or no longer. */
    public void onFileAction(ViewAllFilesItem item, int position) {
        addSubscription(dataSource.makeAvailableOffline(item, item.parentId)
                .compose(transformer())
                .subscribe(changed -> page().notifyFileChanged(changed, position), this::handleError));
    }

    public void onAttachmentClicked(AttachmentItem attachment) {
        if (attachment.downloadedFile != null && attachment.downloadedFile.exists()) {
            page().openFile(attachment.downloadedFile, attachment.contentType);
        } else {
            downloadAttachment(attachment, null);
        }
    }

    public void onFileClicked(ViewAllFilesItem item) {
        if (item.downloadedFile != null && item.downloadedFile.exists()) {
            page().openFile(item.downloadedFile, item.mimeType);
        } else {
            confirmDownload(item, DriveDownloads.Then.OPEN);
        }
    }

    /** A tap in pick mode (10006): the drive file, once on the device, is handed to the caller. */
    public void onFileOpen(ViewAllFilesItem item) {
        if (item.downloadedFile != null && item.downloadedFile.exists()) {
            page().onResourceReady(ViewAllFilesPresenter.resource(item));
        } else {
            confirmDownload(item, DriveDownloads.Then.PICK);
        }
    }

    private void confirmDownload(ViewAllFilesItem item, DriveDownloads.Then then) {
        page().confirmDownloadSize(item, (result, dialog) -> {
            dialog.dismiss();
            if (result.action == 1) {
                startDriveDownload(item, then);
            }
        });
    }

    public void onFileRemove(int position, ViewAllFilesItem item) {
        AccountStorageItem storage = AccountUtil.getStorageAccount(item.accountId);
        if (storage == null) {
            return;
        }
        addSubscription(dataSource.deleteFile(storage.getToken(), item.id)
                .compose(transformer())
                .subscribe(result -> page().removeFile(position, item), this::handleError));
    }

    public void downloadAttachment(AttachmentItem attachment, Object unused) {
        DownloadService.startDownload(context, attachment.accountId, "", attachment.messageId, 0, attachment, true);
    }

    /** A drive file goes to the system's DownloadManager (the page's receiver ends it). */
    public void downloadFile(ViewAllFilesItem item, Object unused) {
        startDriveDownload(item, DriveDownloads.Then.KEEP);
    }

    private void startDriveDownload(ViewAllFilesItem item, DriveDownloads.Then then) {
        AccountStorageItem storage = AccountUtil.getStorageAccount(item.accountId);
        if (storage == null) {
            return;
        }
        downloads.start(context, item, storage.getToken(), then);
    }

    public void onOpenFileResult() {
    }
}
