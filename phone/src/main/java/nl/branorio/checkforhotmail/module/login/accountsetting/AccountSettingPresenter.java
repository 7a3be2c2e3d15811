package nl.branorio.checkforhotmail.module.login.accountsetting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The folders to sync are the account's folders, shown as a tree. The chosen ids are kept per
 * account under "key_sync_folders" + account id; until a choice is saved every folder counts as
 * chosen. A folder with a well-known name is always synced.
 */
public class AccountSettingPresenter extends BasePresenter<AccountSettingContract.View> {

    static final String KEY_SYNC_FOLDERS = "key_sync_folders";

    private String accountId;

    public AccountSettingPresenter(AccountSettingContract.View view, SchedulerProvider schedulers,
                                   MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
        mvpView.showFolderCount(countSelected(buildFolders(accountId)));
    }

    public void onDaysToSyncClicked() {
        mvpView.showDaysPicker();
    }

    public void onFoldersToSyncClicked() {
        mvpView.onFoldersSelected(buildFolders(accountId));
    }

    public void onNextClicked() {
        mvpView.onSyncFlowDone();
    }

    public void saveSyncFolders(List<MultipleLevelAdapter.MultipleLevelItem> folders) {
        mvpView.showFolderCount(storeSyncFolders(accountId, folders));
    }

    /** Stores the chosen folders of an account (the well-known ones always); returns their count. */
    public static int storeSyncFolders(String accountId, List<MultipleLevelAdapter.MultipleLevelItem> folders) {
        List<String> ids = new ArrayList<>();
        for (MultipleLevelAdapter.MultipleLevelItem folder : folders) {
            if (folder.isSelected || !TextUtils.isEmpty(folder.wellKnownName)) {
                ids.add(folder.id);
            }
        }
        PreferenceUtils.saveString(KEY_SYNC_FOLDERS + accountId, TextUtils.join(",", ids));
        return ids.size();
    }

    /**
     * The account's folders as the rows of a tree, each marked with the stored choice.
     */
    public static List<MultipleLevelAdapter.MultipleLevelItem> buildFolders(String accountId) {
        AccountItem account = AccountUtil.getAccount(accountId);
        if (account == null || account.getListFolders() == null) {
            return new ArrayList<>();
        }
        List<MultipleLevelAdapter.MultipleLevelItem> tree = MultipleLevelAdapter.buildFolderTree(account.getFolders());
        AnalyticsUtils.sortFolders(tree);
        List<MultipleLevelAdapter.MultipleLevelItem> rows = MultipleLevelAdapter.flatten(tree);
        for (MultipleLevelAdapter.MultipleLevelItem row : rows) {
            row.isSelected = isSyncFolder(accountId, row.id, row.wellKnownName);
        }
        return rows;
    }

    /** Whether the stored choice of the account takes the folder into the sync. */
    public static boolean isSyncFolder(String accountId, String folderId, String wellKnownName) {
        String stored = PreferenceUtils.getString(KEY_SYNC_FOLDERS + accountId, null);
        return stored == null || Arrays.asList(TextUtils.split(stored, ",")).contains(folderId)
                || !TextUtils.isEmpty(wellKnownName);
    }

    public static int countSelected(List<MultipleLevelAdapter.MultipleLevelItem> rows) {
        int count = 0;
        for (MultipleLevelAdapter.MultipleLevelItem row : rows) {
            if (row.isSelected) {
                count++;
            }
        }
        return count;
    }
}
