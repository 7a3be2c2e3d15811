/*
 * Declares what a file page's presenter calls back on its fragment: reading the account and
 * storage account, showing or changing the list and its states, confirming a delete or a download
 * size, and opening or handing on a file.
 */
package nl.branorio.checkforhotmail.module.file.all.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;

import java.io.File;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.util.UriUtils;

/**
 * One page of all files: mail attachments (0), OneDrive browsing (11) or the offline files (12).
 */
public interface ViewAllFilesContract {

    interface ViewAllFilesListener<P> {
        AccountItem getAccount();

        AccountStorageItem getStorageAccount();

        void showDeleteConfirm(String message, DialogInterface.OnClickListener listener);

        void removeItem(int position);

        void appendFiles(List<ViewAllFilesItem> files);

        void showFiles(List<ViewAllFilesItem> files);

        /**
         * ViewAllFilesPresenter passes true on a failed load and when the only row left is the
         * back row.
         */
        void showEmpty(boolean isEmpty);

        void showEmpty(boolean isEmpty, int msg);

        void showFileList();

        void showLoading(boolean show);

        /**
         * ViewAllFilesPresenter passes true at the OneDrive root, where its folder path is empty.
         */
        void setBackItemHidden(boolean enable);

        void setNavigationText(SpannableStringBuilder text);

        void onItemStateChanged(ViewAllFilesItem item);

        /**
         * The presenter's callback dismisses the dialog and starts the download only when the
         * result's action is 1.
         */
        void checkFileSize(ViewAllFilesItem file, rx.functions.Action2<ActionResultItem, Dialog> callback);

        void onResourceSelected(UriUtils.ResourceInfo info);

        void openFile(File file, String mimeType);
    }
}
