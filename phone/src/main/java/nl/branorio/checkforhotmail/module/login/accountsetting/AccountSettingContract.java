package nl.branorio.checkforhotmail.module.login.accountsetting;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * Account setup after a sign-in: the days to sync, the folders to sync, then the sync starts.
 */
public interface AccountSettingContract {

    interface View<P> extends BaseView<P> {
        void showDaysPicker();

        void onFoldersSelected(List<MultipleLevelAdapter.MultipleLevelItem> folders);

        void showFolderCount(int count);

        void onSyncFlowDone();
    }
}
