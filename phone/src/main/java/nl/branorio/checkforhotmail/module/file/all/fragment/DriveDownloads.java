package nl.branorio.checkforhotmail.module.file.all.fragment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;

/**
 * The drive files a file page asked of the system's DownloadManager, by the id it answered, and
 * what the page does with each once its ACTION_DOWNLOAD_COMPLETE arrives.
 */
public final class DriveDownloads {

    /** Once on the device: only kept, opened, or handed on to the caller (attach or pick mode). */
    public enum Then { KEEP, OPEN, PICK }

    private final Map<Long, ViewAllFilesItem> items = new HashMap<>();
    private final Map<Long, Then> next = new HashMap<>();

    /** Asks for the drive file with the storage account's token; the item shows it downloading. */
    public void start(Context context, ViewAllFilesItem item, TokenItem token, Then then) {
        item.downloadId = ViewAllFilesPresenter.enqueueDownload(context, item, token);
        item.isDownloading = true;
        items.put(item.downloadId, item);
        next.put(item.downloadId, then);
    }

    /** The page's download that ended, its file now on the device; null when the id is not this page's. */
    public ViewAllFilesItem finish(long id) {
        ViewAllFilesItem item = items.remove(id);
        if (item != null) {
            item.isDownloading = false;
            item.downloadedFile = ViewAllFilesPresenter.downloadedFile(item);
        }
        return item;
    }

    /** What was asked for the finished download. */
    public Then then(long id) {
        return next.remove(id);
    }
}
