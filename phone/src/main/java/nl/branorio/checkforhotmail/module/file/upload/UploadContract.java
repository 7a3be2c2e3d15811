package nl.branorio.checkforhotmail.module.file.upload;

import android.text.Spannable;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * Uploading a shared file to OneDrive: choose the storage account, then the folder.
 */
public interface UploadContract {

    interface UploadView<P> extends BaseView<P> {
        void showPermissionDeniedDialog();

        void openAccountLogin();

        void onUploadFinished(int requestStatus);

        void setProgressVisible(boolean visible);

        void setFiles(List<ViewAllFilesItem> fileList);

        void setLoading(boolean loading);

        void addFiles(List<ViewAllFilesItem> fileList);

        void showFolderList();

        void setNavigationText(Spannable spanText);

        void setSelectedFolder(String folderName);

        void showAccounts(List<AccountStorageItem> accountStorageItems);

        void openNewAccountLogin();

        void setSelectable(boolean isSelectable);

        void showNavigationFolder(String folderName);
    }
}
