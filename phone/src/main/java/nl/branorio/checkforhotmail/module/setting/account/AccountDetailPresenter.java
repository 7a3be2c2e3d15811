/*
 * Drives one account's detail screen. loadAccount reads the stored account into a field that most
 * handlers then use, so it must run first, and pushes the signature, days, folder count and
 * mapping labels to the view. Click handlers ask the view to open a picker or screen. The matching
 * result handlers store the choice, refresh the view and set the flag that onBack turns into the
 * result code.
 */
package nl.branorio.checkforhotmail.module.setting.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.login.accountsetting.AccountSettingPresenter;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Reads and changes one stored account. The days to sync are kept under "key_days_sync" + id and
 * a change syncs the account again; the folders to sync as the sign-in's account setting keeps
 * them; the schedule and archive folders as the mapping ids AccountItem reads. A folder typed in
 * is made on the server first. Result 12 leaves without a result, 11 tells the caller that
 * something changed.
 */
public class AccountDetailPresenter extends BasePresenter<AccountDetailContract.View> {

    /**
     * Set by loadAccount and reloaded after a signature change. Most handlers read its id or token
     * from here.
     */
    private AccountItem account;
    /**
     * Set by each saved change and never cleared.
     */
    private boolean changed;

    public AccountDetailPresenter(AccountDetailContract.View view, SchedulerProvider schedulers,
                                  MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void loadAccount(String accountId) {
        account = AccountUtil.getAccount(accountId);
        if (account == null) {
            return;
        }
        // A stored null signature shows the default text rather than an empty field.
        mvpView.showSignature(account.signature == null ? context.getString(R.string.default_signature) : account.signature);
        mvpView.showDaysToSync(account.getId());
        // The count shown comes from the same folder list that onFolderSyncClick opens the picker
        // with.
        mvpView.showFoldersToSync(AccountSettingPresenter.countSelected(AccountSettingPresenter.buildFolders(account.getId())));
        showMappings();
        // Gmail has no archive folder to map.
        mvpView.setArchiveHidden(account.accountType == AccountType.GMAIL);
    }

    private void showMappings() {
        FolderItem schedule = account.getScheduledFolder();
        FolderItem archive = account.getArchiveFolder();
        // With no mapped folder, the schedule row falls back to the default scheduled label and
        // the archive row goes blank.
        mvpView.showSchedule(schedule == null ? context.getString(R.string.menu_scheduled) : schedule.displayName);
        mvpView.showArchive(archive == null ? "" : archive.displayName);
    }

    public AccountItem getAccount() {
        return account;
    }

    public void onSignatureClick() {
        mvpView.openSignature(account.getId());
    }

    public void onSignatureResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Reloaded so the field matches storage after the signature screen; the text shown is
            // taken from the result extra.
            account = AccountUtil.getAccount(account.getId());
            mvpView.showSignature(data.getStringExtra("result_new_signature"));
        }
    }

    public void onFolderSyncClick() {
        mvpView.openAccountSettings(AccountSettingPresenter.buildFolders(account.getId()));
    }

    public void onSyncFoldersSelected(List<MultipleLevelAdapter.MultipleLevelItem> folders) {
        // The value storeSyncFolders returns is shown as the new count, and the folder sync is
        // queued only after the choice is stored.
        mvpView.showFoldersToSync(AccountSettingPresenter.storeSyncFolders(account.getId(), folders));
        changed = true;
        SyncDataService.queueFoldersSync(context, account.getId());
    }

    public void onDaysSyncClick() {
        mvpView.showDaysToSyncPicker(account.getId());
    }

    public void onDaysSyncSelected(int days, String accountId) {
        // The id comes from the caller, not the field. For example, 30 days for account "a1" is
        // stored under "key_days_synca1".
        PreferenceUtils.saveInt("key_days_sync" + accountId, days);
        mvpView.showDaysToSync(accountId);
        changed = true;
        SyncDataService.syncAccount(context, accountId);
    }

    public void onMappingFolder(int actionId) {
        mvpView.showErrorDialog(actionId, null);
    }

    public void onTextResult(int actionId, String name) {
        // Uses the account's token. Only on success is the folder added, saved and mapped; a
        // failure goes to handleError and nothing is stored.
        addSubscription(dataSource.createFolder(account.getToken(), name)
                .compose(transformer())
                .subscribe(folder -> {
                    FolderItem item = new FolderItem(folder);
                    account.addFolder(item);
                    // Saved before mapping, so the stored account already holds the folder the new
                    // mapping id points to.
                    AccountUtil.save(account);
                    onFolderResult(actionId, item);
                }, this::handleError));
    }

    public void onFolderResult(int actionId, FolderItem folder) {
        // Only 20004 picks the archive key; any other id, such as 20003, maps the schedule folder.
        String key = actionId == 20004 ? OutlookField.Mapping.FOLDER_ARCHIVE : OutlookField.Mapping.FOLDER_SCHEDULE;
        PreferenceUtils.saveString(account.getId() + key, folder.id);
        changed = true;
        showMappings();
        WearService.syncData(context);
    }

    public void removeAccount(Context activity, String accountId, boolean accountStorage) {
        // A storage account is only dropped from storage, while a mail account is also removed
        // from WearService. The changed flag is not set here.
        if (accountStorage) {
            AccountUtil.removeStorage(accountId);
        } else {
            AccountUtil.removeAccount(accountId);
            WearService.removeAccount(activity, accountId);
        }
        mvpView.onAccountDeleted(accountId);
    }

    public void onBack() {
        // Because changed is never reset, one saved change gives 11 even if it was later undone.
        mvpView.finishWithResult(changed ? 11 : 12);
    }
}
