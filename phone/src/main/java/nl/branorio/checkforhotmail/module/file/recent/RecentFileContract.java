/*
 * Declares two callback sets: View for the screen, which shows the account filter and takes a
 * chosen file, and RecentFileView for each page, which shows the file groups and updates, removes
 * or opens single files.
 */
package nl.branorio.checkforhotmail.module.file.recent;

import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.module.file.model.AccountFile;
import nl.branorio.checkforhotmail.module.file.model.FileGroup;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.UriUtils;
import rx.functions.Action2;

/**
 * The recent files: the screen with its account filter, and its pages (mail attachments, OneDrive).
 */
public interface RecentFileContract {

    /**
     * View extends BaseView while RecentFileView does not, so only the screen gets the base view's
     * methods.
     */
    interface View<P> extends BaseView<P> {
        void showFilterDialog(List<AccountFile> folders);

        void onResourceSelected(UriUtils.ResourceInfo resource);
    }

    interface RecentFileView<P> {
        void showFiles(List<FileGroup> items);

        void updateItemFiles(List<ViewAllFilesItem> files, int parentAdapterPosition);

        void showDeleteConfirm(String name, DialogInterface.OnClickListener listener);

        void removeFile(int parentAdapterPosition, ViewAllFilesItem item);

        /**
         * The callback receives the chosen result and the dialog it came from.
         */
        void confirmDownloadSize(ViewAllFilesItem item, Action2<ActionResultItem, Dialog> callback);

        void onResourceReady(UriUtils.ResourceInfo resource);

        void notifyFileChanged(ViewAllFilesItem attachment, int position);

        void openFile(File file, String mimeType);
    }
}
