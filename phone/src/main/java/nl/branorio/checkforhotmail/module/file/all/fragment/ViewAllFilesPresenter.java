package nl.branorio.checkforhotmail.module.file.all.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.service.DownloadService;
import nl.branorio.checkforhotmail.util.UriUtils;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * One page of all files. Attachments (0) come from the stored mail; OneDrive (11) is browsed from
 * the root, folder by folder, with a back row at the top inside a folder; offline (12) lists the
 * files kept on the device. Files are opened once downloaded, downloaded (a drive file by the system's
 * DownloadManager, an attachment by DownloadService), deleted
 * on the server, kept offline, or saved to the download folder.
 */
public class ViewAllFilesPresenter extends BasePresenter<BaseView> {
    private static final String KEY_PATH = "key_folder_path";

    private final ViewAllFilesContract.ViewAllFilesListener<?> page;
    /** The OneDrive folders opened from the root, the last one shown. */
    private ArrayList<ViewAllFilesItem> path = new ArrayList<>();
    private ViewAllFilesItem backItem;
    private int viewMode;
    /** The drive downloads asked of the DownloadManager; those to open, or to hand on (attach mode), when done. */
    private final DriveDownloads downloads = new DriveDownloads();

    public ViewAllFilesPresenter(BaseView view, ViewAllFilesContract.ViewAllFilesListener<?> page,
                                 SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
        this.page = page;
    }

    @SuppressWarnings("unchecked")
    public void restoreState(Bundle state) {
        if (state != null && state.getSerializable(KEY_PATH) != null) {
            path = (ArrayList<ViewAllFilesItem>) state.getSerializable(KEY_PATH);
        }
    }

    public void saveState(Bundle state) {
        state.putSerializable(KEY_PATH, path);
    }

    public void loadFiles(int viewMode) {
        this.viewMode = viewMode;
        page.showLoading(true);
        if (viewMode == 0) {
            addSubscription(dataSource.getAllAttachmentFiles(page.getAccount())
                    .map(ViewAllFilesItem::from)
                    .compose(transformer())
                    .subscribe(this::show, this::onFailed));
        } else if (viewMode == 12) {
            AccountStorageItem storage = page.getStorageAccount();
            addSubscription(dataSource.getAllOneDriveOfflineFiles(null, storage.getId())
                    .compose(transformer())
                    .subscribe(this::show, this::onFailed));
        } else {
            loadFolder();
        }
    }

    private void loadFolder() {
        AccountStorageItem storage = page.getStorageAccount();
        page.setBackItemHidden(path.isEmpty());
        SpannableStringBuilder navigation = new SpannableStringBuilder("OneDrive");
        for (ViewAllFilesItem folder : path) {
            navigation.append(" / ").append(folder.name);
        }
        page.setNavigationText(navigation);
        if (path.isEmpty()) {
            addSubscription(dataSource.getOneDriveRoot(storage.getToken())
                    .flatMap(root -> dataSource.getOneDriveItems(storage.getToken(), root.id))
                    .map(items -> ViewAllFilesItem.fromVO(storage.getId(), items.values))
                    .compose(transformer())
                    .subscribe(this::show, this::onFailed));
        } else {
            ViewAllFilesItem folder = path.get(path.size() - 1);
            backItem = folder;
            addSubscription(dataSource.getOneDriveItems(storage.getToken(), folder.id)
                    .map(items -> {
                        List<ViewAllFilesItem> files = new ArrayList<>();
                        files.add(backItem);
                        files.addAll(ViewAllFilesItem.fromVO(storage.getId(), items.values));
                        return files;
                    })
                    .compose(transformer())
                    .subscribe(this::show, this::onFailed));
        }
    }

    private void show(List<ViewAllFilesItem> files) {
        page.showLoading(false);
        page.showFiles(files);
        page.showEmpty(files.isEmpty() || (files.size() == 1 && files.get(0) == backItem));
        page.showFileList();
    }

    private void onFailed(Throwable throwable) {
        page.showLoading(false);
        page.showEmpty(true);
        handleError(throwable);
    }

    public void openItem(ViewAllFilesItem item) {
        if ("folder".equals(item.contentType)) {
            path.add(item);
            loadFolder();
        } else if (item.downloadedFile != null && item.downloadedFile.exists()) {
            page.openFile(item.downloadedFile, item.mimeType);
        } else {
            page.checkFileSize(item, (result, dialog) -> {
                dialog.dismiss();
                if (result.action == 1) {
                    downloadItem(item);
                }
            });
        }
    }

    /**
     * A drive file goes to the system's DownloadManager, from its download URL into the public
     * Downloads folder; the page's ACTION_DOWNLOAD_COMPLETE receiver ends it (onDownloadComplete).
     * An attachment is fetched by DownloadService.
     */
    public void downloadItem(ViewAllFilesItem item) {
        download(item, DriveDownloads.Then.OPEN);
    }

    public void saveItemToStorage(ViewAllFilesItem item) {
        download(item, DriveDownloads.Then.KEEP);
    }

    /** then: what is done with the file once it is on the device. */
    private void download(ViewAllFilesItem item, DriveDownloads.Then then) {
        if (viewMode == 0) {
            AttachmentItem attachment = new AttachmentItem(item);
            attachment.accountId = item.accountId != null ? item.accountId : page.getAccount().getId();
            DownloadService.startDownload(context, attachment.accountId, "", item.messageId, 0, attachment, then == DriveDownloads.Then.OPEN);
            return;
        }
        downloads.start(context, item, page.getStorageAccount().getToken(), then);
        downloadStateChanged(item);
    }

    public void confirmDeleteItem(ViewAllFilesItem item) {
        page.showDeleteConfirm(item.name, (dialog, which) -> {
            if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                deleteItem(-1, item);
            }
        });
    }

    public void deleteItem(int position, ViewAllFilesItem item) {
        AccountStorageItem storage = page.getStorageAccount();
        addSubscription(dataSource.deleteFile(storage.getToken(), item.id)
                .compose(transformer())
                .subscribe(result -> loadFiles(viewMode), this::handleError));
    }

    /** The back row (inside a folder) goes up one folder; any other file is kept on the device. */
    public void makeItemOffline(ViewAllFilesItem item) {
        if (item == backItem && !path.isEmpty()) {
            path.remove(path.size() - 1);
            backItem = null;
            loadFolder();
            return;
        }
        setOffline(item);
    }

    /** A file tap in attach mode (20007): the drive file, once on the device, is handed to the caller. */
    public void removeItemOffline(ViewAllFilesItem item) {
        if (item.downloadedFile != null && item.downloadedFile.exists()) {
            page.onResourceSelected(resource(item));
        } else {
            download(item, DriveDownloads.Then.PICK);
        }
    }

    private void setOffline(ViewAllFilesItem item) {
        String folderId = path.isEmpty() ? null : path.get(path.size() - 1).id;
        addSubscription(dataSource.makeAvailableOffline(item, folderId)
                .compose(transformer())
                .subscribe(page::onItemStateChanged, this::handleError));
    }

    public void onFileClosed() {
    }

    /**
     * Asks the system's DownloadManager for a drive file, into the public Downloads folder: from its
     * download URL, or else from its content address with the account's token (the drive answers
     * with a redirect to the file). The id it answers comes back in ACTION_DOWNLOAD_COMPLETE.
     */
    public static long enqueueDownload(Context context, ViewAllFilesItem item, TokenItem token) {
        String url = item.downloadUrl != null ? item.downloadUrl
                : "https://graph.microsoft.com/v1.0/me/drive/items/" + item.id + "/content";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ApiUrls.rewrite(url)))
                .setTitle(item.name)
                .setMimeType(item.mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(downloadedFile(item)));
        if (item.downloadUrl == null) {
            request.addRequestHeader("Authorization", token.getToken());
        }
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** A downloaded drive file as the composer attaches it. */
    public static UriUtils.ResourceInfo resource(ViewAllFilesItem item) {
        return new UriUtils.ResourceInfo(Uri.fromFile(item.downloadedFile), item.name, item.downloadedFile.length(), null,
                item.mimeType, true);
    }

    public static File downloadedFile(ViewAllFilesItem item) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), item.name);
    }

    /** The row shows its download; on the offline page a changed row is one no longer offline, so it stays. */
    private void downloadStateChanged(ViewAllFilesItem item) {
        if (viewMode != 12) {
            page.onItemStateChanged(item);
        }
    }

    /** A download of this page ended: the file is on the device, and opened when that was asked. */
    public void onDownloadComplete(long id) {
        ViewAllFilesItem item = downloads.finish(id);
        if (item == null) {
            return;
        }
        downloadStateChanged(item);
        DriveDownloads.Then then = downloads.then(id);
        if (then == DriveDownloads.Then.OPEN) {
            page.openFile(item.downloadedFile, item.mimeType);
        } else if (then == DriveDownloads.Then.PICK) {
            page.onResourceSelected(resource(item));
        }
    }
}
