package nl.branorio.checkforhotmail.module.file.upload;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.service.UploadService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.UriUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The target of a share: the shared file goes to a folder of a OneDrive storage account. First an
 * account is chosen (a sign-in is offered when there is none), then a folder, browsing from the
 * root with a back row inside a folder; UploadService then uploads it in chunks.
 */
public class UploadPresenter extends BasePresenter<UploadContract.UploadView> {

    private String filePath;
    private AccountStorageItem account;
    private final List<ViewAllFilesItem> path = new ArrayList<>();
    private ViewAllFilesItem root;
    private boolean choosingFolder;

    public UploadPresenter(UploadContract.UploadView view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void init(Intent intent) {
        Uri uri = intent == null ? null : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null && intent != null) {
            uri = intent.getData();
        }
        filePath = uri == null ? null : UriUtils.getFilePath(context, uri);
        if (filePath == null) {
            mvpView.showPermissionDeniedDialog();
            return;
        }
        loadAccounts(true);
    }

    public void onSettingsResult(Intent intent) {
        init(intent);
    }

    public void loadAccounts(boolean firstTime) {
        ProfileItem profile = AccountUtil.getProfile();
        List<AccountStorageItem> accounts = profile == null ? new ArrayList<>() : profile.getAccountStorages();
        if (accounts.isEmpty()) {
            if (firstTime) {
                // The OneDrive sign-in (request 2007 signs in a storage account); its result reloads the accounts.
                mvpView.openNewAccountLogin();
            } else {
                mvpView.onUploadFinished(-1);
            }
            return;
        }
        account = accounts.get(0);
        mvpView.showAccounts(accounts);
    }

    public void selectAccount(AccountStorageItem storage, boolean checked) {
        if (checked) {
            account = storage;
        }
    }

    public boolean canGoNext() {
        return account != null && !choosingFolder;
    }

    public void goNext() {
        choosingFolder = true;
        mvpView.showNavigationFolder(account.getEmail());
        mvpView.setProgressVisible(true);
        addSubscription(dataSource.getOneDriveRoot(account.getToken())
                .compose(transformer())
                .subscribe(vo -> {
                    root = new ViewAllFilesItem(account.getId(), vo);
                    loadFolder();
                }, this::onFailed));
    }

    private ViewAllFilesItem current() {
        return path.isEmpty() ? root : path.get(path.size() - 1);
    }

    private void loadFolder() {
        ViewAllFilesItem folder = current();
        mvpView.setSelectable(path.isEmpty());
        mvpView.setSelectedFolder(path.isEmpty() ? null : folder.name);
        StringBuilder navigation = new StringBuilder("OneDrive");
        for (ViewAllFilesItem item : path) {
            navigation.append(" / ").append(item.name);
        }
        mvpView.setNavigationText(new SpannableString(navigation));
        mvpView.setLoading(true);
        addSubscription(dataSource.getOneDriveItems(account.getToken(), folder.id)
                .map(items -> {
                    List<ViewAllFilesItem> rows = new ArrayList<>();
                    if (!path.isEmpty()) {
                        rows.add(folder);
                    }
                    rows.addAll(ViewAllFilesItem.fromVO(account.getId(), items.values, true));
                    return rows;
                })
                .compose(transformer())
                .subscribe(rows -> {
                    mvpView.setLoading(false);
                    mvpView.setFiles(rows);
                    mvpView.showFolderList();
                }, this::onFailed));
    }

    /** The back row goes up a folder; a folder row opens it. */
    public void onBackItemClick(ViewAllFilesItem item) {
        openFolder(item);
    }

    public void openFolder(ViewAllFilesItem item) {
        if (!path.isEmpty() && item == current()) {
            path.remove(path.size() - 1);
        } else {
            path.add(item);
        }
        loadFolder();
    }

    public void uploadFile() {
        if (account == null || root == null || filePath == null) {
            return;
        }
        UploadService.startUpload(context, account.getId(), filePath, current().id);
        mvpView.onUploadFinished(-1);
    }

    public void onPermissionDialogClosed(android.content.DialogInterface dialog, int which) {
        mvpView.onUploadFinished(R.string.need_grant_permission_for_uploading_file);
    }

    private void onFailed(Throwable throwable) {
        mvpView.setProgressVisible(false);
        handleError(throwable);
    }
}
