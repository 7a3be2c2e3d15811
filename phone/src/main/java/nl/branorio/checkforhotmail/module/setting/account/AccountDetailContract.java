package nl.branorio.checkforhotmail.module.setting.account;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * One account's settings: signature, days and folders to sync, the schedule and archive folders,
 * and removing the account (also a OneDrive storage account).
 */
public interface AccountDetailContract {

    interface View<P> extends BaseView<P> {
        void finishWithResult(int resultCode);

        void openSignature(String logId);

        void openAccountSettings(List<MultipleLevelAdapter.MultipleLevelItem> datas);

        void showDaysToSyncPicker(String logId);

        void showSignature(String signature);

        void showDaysToSync(String logId);

        void showFoldersToSync(int foldersDisplay);

        void showSchedule(String schedule);

        void showArchive(String archive);

        void showErrorDialog(int code, String message);

        void onAccountDeleted(String removedId);

        void setArchiveHidden(boolean hidden);
    }
}
