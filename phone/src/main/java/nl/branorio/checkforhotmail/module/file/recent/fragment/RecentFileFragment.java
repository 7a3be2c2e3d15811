/*
 * Shows the signed-in accounts and storages as a list of file groups and passes loading and file
 * actions to an injected presenter, which calls back into the view methods here (showFiles,
 * updateItemFiles, removeFile, openFile and others). Adapter events arrive in onEventControl,
 * where each action code becomes a presenter call, a permission request or navigation to the full
 * file list. A download waits for the storage permission, with the item held in pendingItem until
 * the result arrives. Download-complete broadcasts are forwarded only while the fragment is
 * resumed. In view mode 1, a re-login broadcast empties the matching account's group and shows a
 * prompt at most once per account and type until that prompt is dismissed.
 */
package nl.branorio.checkforhotmail.module.file.recent.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action2;
import nl.branorio.checkforhotmail.adapter.RecentFileAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.listener.ConversationListener;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.module.file.all.AllFilesActivity;
import nl.branorio.checkforhotmail.module.file.model.FileGroup;
import nl.branorio.checkforhotmail.module.file.recent.RecentFileActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.UriUtils;
import nl.branorio.checkforhotmail.module.file.recent.RecentFileComponent;
import nl.branorio.checkforhotmail.module.file.recent.RecentFileContract;
import nl.branorio.checkforhotmail.module.file.recent.RecentFileModule;
import nl.branorio.checkforhotmail.module.file.recent.RecentFilePresenter;

/**
 * The list, empty view, empty-state text and connect button are filled in by the view binding, and
 * the presenter is set through dependency injection.
 */
public class RecentFileFragment extends MvpFragment<RecentFileActivity, RecentFilePresenter> implements OnEventControl,
        ConversationListener, RecentFileContract.RecentFileView<RecentFilePresenter> {

    /**
     * RecentFileFragment_ViewBinding writes these four fields directly, so they cannot be private.
     */
    @BindView(R.id.rv_account)
    RecyclerView rvAccount;
    @BindView(R.id.rl_empty)
    View rvEmpty;
    @BindView(R.id.tv_no_email)
    TextView tvNoEmail;
    @BindView(R.id.btnConnectOnedrive)
    View btnConnectOnedrive;

    @OnClick(R.id.btnConnectOnedrive)
    public void loginWithOnedrive() {
        // Request code 2007 comes back to the 2007 branch of onActivityResult, which reloads both
        // the activity and this fragment.
        OutlookLoginActivity.startLogin(this, 2007);
    }

    /**
     * Created in setupRecyclerView and null before it, so showFiles and the other view callbacks
     * depend on that setup having run.
     */
    private RecentFileAdapter adapter;
    /**
     * Read from the "extra_mode_view" argument. The value 1 switches on the storage-specific empty
     * text, the connect button and the handling of re-login broadcasts.
     */
    private int viewMode;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // If the extra is missing, the presenter receives 0 as the id.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                presenter.onDownloadComplete(downloadId);
            }
        }
    };

    /**
     * The arguments should hold "extra_mode_view". getInt returns 0 when it is absent, so the
     * fragment then behaves as a mode other than 1.
     */
    public static RecentFileFragment newInstance(Bundle args) {
        RecentFileFragment fragment = new RecentFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void injectDependencies() {
        // Builds a component whose module is bound to this fragment as the view, then injects the
        // presenter field.
        RecentFileComponent.builder()
                .appComponent(getAppComponent())
                .recentFileModule(new RecentFileModule(this))
                .build().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_recent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        presenter.onCreate(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewReady(View view) {
        Log.i(getLogTag(), presenter == null ? "null" : "presenter initial");
        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        // viewMode and the adapter are set before loadFiles, so a showFiles callback that results
        // from the load already has both.
        viewMode = getArguments().getInt("extra_mode_view");
        adapter = new RecentFileAdapter();
        adapter.setOfflineFlag(viewMode);
        // In pick mode the adapter is made read-only.
        adapter.setReadOnly(activity.isPickMode());
        adapter.setListener(this);
        rvAccount.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAccount.setHasFixedSize(true);
        rvAccount.setAdapter(adapter);
        presenter.loadFiles(viewMode, activity.getSelectedFiles());
    }

    @Override
    public void showFiles(List<FileGroup> items) {

        // The empty view appears only when the list has no groups. The text chosen below applies
        // only while it is visible.
        rvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // For example, with viewMode 1 and zero account storages, the storage-specific no-file
        // text is used and the connect button is shown. In any other case the generic text is used
        // and the button is hidden.
        boolean emptyOnedriveAccount = AccountUtil.getAccountData().getAccountStorages().size() == 0;

        int resourceID = viewMode == 1
                && emptyOnedriveAccount ? R.string.text_no_file_onedrive : R.string.text_no_file;
        tvNoEmail.setText(resourceID);

        btnConnectOnedrive.setVisibility(viewMode == 1
                && emptyOnedriveAccount ? View.VISIBLE : View.GONE);
        adapter.addAllItems(items);
    }

    @Override
    public void updateItemFiles(List<ViewAllFilesItem> files, int parentAdapterPosition) {
        ((FileGroup) adapter.getItemAt(parentAdapterPosition)).setFiles(files);
        adapter.notifyItemChanged(parentAdapterPosition);
    }

    public void reloadFiles() {
        presenter.loadFiles(viewMode, activity.getSelectedFiles());
    }

    @Override
    public void onEventControl(int action, BaseItem item, View view, int position) {
        switch (action) {
            case 10001:
                Bundle bundle = new Bundle();
                FileGroup group = (FileGroup) item;
                // account_type is 0 for an account and 1 for a storage. If the item is neither,
                // the bundle carries only attach_mode.
                if (group.getItem() instanceof AccountItem) {
                    bundle.putInt("account_type", 0);
                    bundle.putString("account_id", ((AccountItem) group.getItem()).getId());

                } else if (group.getItem() instanceof AccountStorageItem) {
                    bundle.putInt("account_type", 1);
                    bundle.putString("account_id", ((AccountStorageItem) group.getItem()).getId());
                }

                bundle.putBoolean("attach_mode", activity.isPickMode());

                if (activity.isPickMode()) {
                    // The request code is 3002 in pick mode and 3001 otherwise. AllFilesActivity
                    // is started from the activity rather than from this fragment.
                    AllFilesActivity.start(activity, bundle, 3002);
                } else {
                    AllFilesActivity.start(activity, bundle, 3001);
                }
                break;
            case 10002:
                // The permission result arrives in a separate callback, so the item is kept here
                // for downloadPendingFile to read.
                this.pendingItem = item;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1002);
                break;
            case 10003:
                presenter.onFileAction((ViewAllFilesItem) item, position);

                break;
            case 10004:
                // Items of any other type are ignored.
                if (item instanceof AttachmentItem) {
                    presenter.onAttachmentClicked((AttachmentItem) item);
                } else if (item instanceof ViewAllFilesItem) {
                    presenter.onFileClicked((ViewAllFilesItem) item);
                }
                break;
            case 10005:
                ViewAllFilesItem file = (ViewAllFilesItem) item;
                presenter.onFileRemove(position, file);
                break;
            case 10006:
                presenter.onFileOpen((ViewAllFilesItem) item);
                break;
        }
    }

    /**
     * Set by action 10002 and read in onRequestPermissionsResult. While it is null, no permission
     * result is acted on, not even by the superclass.
     */
    private BaseItem pendingItem = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty result array, as Android returns when the request is interrupted, counts as not
        // granted.
        boolean isGranted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (pendingItem != null) {
            switch (requestCode) {
                case 1002:
                    downloadPendingFile(isGranted);
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    private void downloadPendingFile(boolean isGranted) {

        // A denial shows an error message. When granted, the download call depends on the item
        // type, and other types do nothing.
        if (!isGranted) {
            showMessage(R.string.error_failure_on_download_file);
        } else {
            if (pendingItem instanceof AttachmentItem) {
                presenter.downloadAttachment((AttachmentItem) pendingItem, null);
            } else if (pendingItem instanceof ViewAllFilesItem) {
                presenter.downloadFile((ViewAllFilesItem) pendingItem, null);
            }
        }
    }

    @Override
    public void showDeleteConfirm(String name, DialogInterface.OnClickListener listener) {
        // The same listener receives both buttons, so it must tell them apart by the button
        // argument it is passed.
        String message = getString(R.string.confirm_delete_file, name);
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(message)
                .setPositiveButton(R.string.text_yes, listener)
                .setNegativeButton(R.string.text_no, listener)
                .show();
    }

    @Override
    public void removeFile(int parentAdapterPosition, ViewAllFilesItem item) {
        ((FileGroup) adapter.getItemAt(parentAdapterPosition)).getFiles().remove(item);
        adapter.notifyItemChanged(parentAdapterPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregisterReceiver in onPause(). Registering twice without
        // unregistering, or unregistering without a prior registration, breaks the pairing.
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(downloadReceiver);
    }


    @Override
    public void confirmDownloadSize(ViewAllFilesItem item,
                                    Action2<ActionResultItem, Dialog> callback) {
        // The size check and its dialog are handled by AnalyticsUtils using item.size. The
        // callback receives the result item and the dialog.
        AnalyticsUtils.showDownloadSizeDialog(activity, item.size, callback);
    }

    @Override
    public void onResourceReady(UriUtils.ResourceInfo resource) {
        activity.onResourceSelected(resource);
    }

    @Override
    public void notifyFileChanged(ViewAllFilesItem attachment, int position) {
        // Only position is used: the row at that adapter position is redrawn.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void openFile(File file, String mimeType) {
        // Request code 4861 is matched in onActivityResult, which tells the presenter the viewer
        // has returned.
        FileUtils.openFile(this, file, mimeType, 4861);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4861:
                presenter.onOpenFileResult();
                break;
            case 2007:
                activity.reloadFiles();
                presenter.loadFiles(viewMode, activity.getSelectedFiles());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemAction(int id, BaseItem item) {
        // Id 3001 reloads the list with the activity's current selection. All other ids are passed
        // to the superclass.
        switch (id) {
            case 3001:
                presenter.loadFiles(viewMode, activity.getSelectedFiles());
                break;
            default:
                super.onItemAction(id, item);
                break;
        }
    }

    // Accounts for which the re-login dialog is currently shown
    private Map<String, Boolean> reLoginShown = new HashMap<>();

    private String buildReLoginKey(String account, AccountType type) {
        return account + "-" + type.value;
    }

    private boolean isReLoginShown(String account, AccountType type) {
        String key = buildReLoginKey(account, type);
        // A missing key reads as not shown.
        return reLoginShown.containsKey(key) && reLoginShown.get(key) == true;
    }

    private void setReLoginShown(String account, AccountType type, boolean value) {
        String key = buildReLoginKey(account, type);
        reLoginShown.put(key, value);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Outside view mode 1, every broadcast is dropped, including the ones the superclass would
        // handle.
        if (viewMode != 1) {
            return;
        }

        String broadcastAction = intent.getStringExtra("broadcase_action");
        if (!broadcastAction.equals("com.alphamailapps.connectmailforoutlook.update.ui")) {
            super.handleBroadcast(intent);
        } else {
            // Only type 561 is acted on here. Other types with this action are dropped.
            int type = intent.getIntExtra("broadcast_type_extra", -1);
            if (type != 561) {
                return;
            }

            String account = intent.getStringExtra("arg_account_id");
            AccountType accountType = (AccountType) intent.getSerializableExtra("arg_account_type");
            Log.e("Need re-login", account);

            List<FileGroup> items = adapter.getItems();
            // Only the first group whose item email matches is emptied. TextUtils.equals treats
            // two nulls as equal.
            for (int i = 0; i < items.size(); i++) {
                FileGroup group = items.get(i);
                if (TextUtils.equals(group.getItem().getEmail(), account)) {
                    group.setFiles(new ArrayList<>());
                    adapter.notifyItemChanged(i);
                    break;
                }
            }

            // This check stops a second dialog for the same account and type while one is open.
            if (isReLoginShown(account, accountType)) {
                return;
            }

            setReLoginShown(account, accountType, true);
            // The dialog cannot be cancelled, so it closes only through a button. Either button
            // dismisses it, and the dismiss listener then clears the flag, so a later broadcast
            // can prompt again.
            new android.app.AlertDialog.Builder(activity)
                    .setMessage(Html.fromHtml(getString(R.string.message_re_login, account)))
                    .setPositiveButton(R.string.text_ok_got_it,
                            (dialog, button) -> onReLoginConfirmed(account, accountType, dialog, button)
                    )
                    .setCancelable(false)
                    .setNegativeButton(R.string.text_remind_later, null)
                    .setOnDismissListener(dialog -> onReLoginDismissed(account, accountType, dialog))
                    .show();
        }
    }

    private void onReLoginConfirmed(String account, AccountType accountType,
                                    DialogInterface dialog, int button) {
        // The dialog and button arguments are not used.
        startAccountLogin(account, accountType);
    }

    private void onReLoginDismissed(String account, AccountType accountType, DialogInterface dialog) {
        setReLoginShown(account, accountType, false);
    }

    private void startAccountLogin(String account, AccountType accountType) {
        Bundle extras = new Bundle();
        extras.putString("arg_account_id", account);

        // Only the two listed account types launch the login activity, with account_storage set to
        // true only for the first of them. Any other type does nothing. The result comes back
        // under request code 9001, which onActivityResult passes to the superclass.
        switch (accountType) {
            case ONEDRIVE:
            case OUTLOOK:
                extras.putBoolean("account_storage", accountType == AccountType.ONEDRIVE);
                startForResult(OutlookLoginActivity.class, extras, 9001);
                break;
        }
    }
}
