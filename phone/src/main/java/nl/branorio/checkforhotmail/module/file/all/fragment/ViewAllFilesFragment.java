/*
 * Shows one file list in a RecyclerView: mail-account files (mode 0), storage browsing (11) or
 * offline items (12). Loading and file actions go to the presenter, which pushes results back
 * through the view callbacks here. The mode is read from the "extra_mode_view" argument in
 * setupRecyclerView and then decides the adapter flags, how item state changes are shown and
 * whether update broadcasts are handled. Account data and attach mode come from the host
 * AllFilesActivity. While resumed it forwards system download-complete ids to the presenter, and
 * storage-write permission and file viewing each round-trip through a request code handled in this
 * class.
 */
package nl.branorio.checkforhotmail.module.file.all.fragment;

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
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.branorio.checkforhotmail.adapter.ViewAllFilesAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.listener.ConversationListener;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.module.file.all.AllFilesActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.UriUtils;

public class ViewAllFilesFragment extends MvpFragment<AllFilesActivity, ViewAllFilesPresenter>
        implements OnEventControl, ConversationListener, ViewAllFilesContract.ViewAllFilesListener<ViewAllFilesPresenter> {
    @BindView(R.id.ll_navigation) LinearLayout llNavigation;
    @BindView(R.id.txtNavigation) TextView txtNavigation;
    @BindView(R.id.rv_all_files) RecyclerView rvAllFiles;
    @BindView(R.id.rl_empty) View rvEmpty;
    @BindView(R.id.tv_no_email) TextView tvNoEmail;
    @BindView(R.id.progressBarLayout) RelativeLayout progressBarLayout;

    private int viewMode;
    private ViewAllFilesAdapter filesAdapter;

    /**
     * The bundle is kept as the fragment's arguments, so the mode survives recreation and
     * setupRecyclerView can read it.
     */
    public static ViewAllFilesFragment newInstance(Bundle bundle) {
        ViewAllFilesFragment viewAllFilesFragment = new ViewAllFilesFragment();
        viewAllFilesFragment.setArguments(bundle);
        return viewAllFilesFragment;
    }

    @Override
    protected void injectDependencies() {
        ViewAllFilesComponent.builder().appComponent(getAppComponent()).viewAllFilesModule(new ViewAllFilesModule(this)).build().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_view_all_files;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presenter state is restored only once the view exists. onSaveInstanceState writes it
        // before calling super so it lands in the same bundle.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        presenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the host activity here and unregistered in onPause(). The two must stay paired,
        // or unregisterReceiver throws for a receiver that is not registered.
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the receiver is removed while paused, downloads that finish while the fragment
        // is paused are never reported here.
        activity.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onViewReady(View rootView) {
        Log.i(getLogTag(), presenter == null ? "null": "presenter initial");
        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        // A missing argument reads as 0, the mail-account mode.
        viewMode = getArguments().getInt("extra_mode_view");
        llNavigation.setVisibility(viewMode == 11 ? View.VISIBLE: View.GONE);
        filesAdapter = new ViewAllFilesAdapter();
        // In attach mode each item's more-actions control is hidden.
        filesAdapter.setHideMoreAction(activity.isAttachMode());
        // Mode 11 starts with the back item hidden; setBackItemHidden can change this later.
        filesAdapter.setHideBackItem(viewMode == 11);
        filesAdapter.setSourceType(viewMode);
        filesAdapter.setListener(this);
        rvAllFiles.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAllFiles.setHasFixedSize(true);
        rvAllFiles.setAdapter(filesAdapter);
        // Posting starts the first load after the RecyclerView's current layout pass rather than
        // inside onViewReady.
        rvAllFiles.post(this::loadFiles);
    }

    final void loadFiles() {
        presenter.loadFiles(viewMode);
    }

    @Override
    public AccountItem getAccount() {
        return activity.getAccount();
    }

    @Override
    public AccountStorageItem getStorageAccount() {
        return activity.getStorageAccount();
    }

    @Override
    public void showDeleteConfirm(String message, DialogInterface.OnClickListener listener) {
        // The file description is inserted into the confirm_delete_file text. The single listener
        // handles both buttons and must tell them apart by its which argument.
        message = getString(R.string.confirm_delete_file, message);
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(message)
                .setPositiveButton(R.string.text_yes, listener)
                .setNegativeButton(R.string.text_no, listener)
                .show();
    }

    @Override
    public void removeItem(int position) {
        filesAdapter.removeItem(position);
    }

    @Override
    public void appendFiles(List<ViewAllFilesItem> files) {
        filesAdapter.addItems(files);
    }

    @Override
    public void showFiles(List<ViewAllFilesItem> files) {
        filesAdapter.addAllItems(files);
    }

    @Override
    public void showEmpty(boolean isEmpty) {
        rvAllFiles.setVisibility(isEmpty ? View.GONE: View.VISIBLE);
        rvEmpty.setVisibility(isEmpty ? View.VISIBLE: View.GONE);
        showLoading(false);
    }

    @Override
    public void showEmpty(boolean isEmpty, int msg) {
        // Also replaces the empty-state text with the given string resource.
        showEmpty(isEmpty);
        tvNoEmail.setText(msg);
    }

    @Override
    public void showFileList() {
        // Only shows the list. The empty view and progress bar are left as they are.
        rvAllFiles.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading(boolean show) {
        progressBarLayout.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    @Override
    public void onEventControl(int action, BaseItem data, View view, int position) {
        // The cast assumes every item this adapter reports is a ViewAllFilesItem. Codes 20004 and
        // 20006 both call makeItemOffline.
        ViewAllFilesItem item = (ViewAllFilesItem) data;
        switch (action) {
            case 20001:
                presenter.openItem(item);
                break;
            case 20002:
                presenter.downloadItem(item);
                break;
            case 20003:
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, 1001);
                // The position is recorded only for 20003. The permission result arrives
                // asynchronously later, so it is already set when onRequestPermissionsResult reads
                // it.
                pendingPermissionPosition = position;
                break;
            case 20004:
                presenter.makeItemOffline(item);
                break;
            case 20005:
                presenter.confirmDeleteItem(item);
                break;
            case 20006:
                presenter.makeItemOffline(item);
                break;
            case 20007:
                presenter.removeItemOffline(item);
                break;
        }
    }

    /**
     * Adapter position of the item waiting for storage permission; -1 until the first 20003
     * action. While it is -1, onRequestPermissionsResult ignores every result, including other
     * request codes.
     */
    private int pendingPermissionPosition = -1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, matching the single permission requested with code
        // 1001.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (pendingPermissionPosition != -1) {
            switch (requestCode) {
                case 1001:
                    onDownloadPermissionResult(granted);
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    private void onDownloadPermissionResult(boolean granted) {
        if (!granted) {
            showMessage(R.string.error_failure_on_download_file);
        } else {
            // On grant the item is fetched again by its stored position and handed to the
            // presenter to save. On denial only an error message is shown.
            ViewAllFilesItem item = (ViewAllFilesItem) filesAdapter.getItemAt(pendingPermissionPosition);
            presenter.saveItemToStorage(item);
        }
    }

    @Override
    public void setBackItemHidden(boolean enable) {
        filesAdapter.setHideBackItem(enable);
    }

    @Override
    public void setNavigationText(SpannableStringBuilder text) {
        txtNavigation.setText(text);
    }

    @Override
    public void onItemStateChanged(ViewAllFilesItem item) {
        // The item is found with indexOf, so the presenter must pass an object the adapter's list
        // considers equal. Mode 11 redraws it in place, mode 12 removes it and shows the empty
        // view once the last item goes, and mode 0 leaves the list unchanged.
        if (viewMode == 11) {
            filesAdapter.notifyItemChanged(filesAdapter.getItems().indexOf(item));
        } else if (viewMode == 12) {
            filesAdapter.removeItem(filesAdapter.getItems().indexOf(item));
            if (filesAdapter.getItems().size() == 0) showEmpty(true);
        }
        // notify the activity of the change
        activity.notifyListeners(20004, item);
    }

    @Override
    public void onItemAction(int action, BaseItem item) {
        // Other action codes fall through to the base class.
        switch (action) {
            case 20004:
                // 20004 reloads the current mode's files unless isDetached() is true.
                if (!isDetached()) presenter.loadFiles(viewMode);
                break;
            default:
                super.onItemAction(action, item);
                break;
        }
    }

    @Override
    public void checkFileSize(ViewAllFilesItem file, rx.functions.Action2<ActionResultItem, Dialog> callback) {
        // Passes the file's size to the check; the callback receives the result item and the
        // dialog.
        AnalyticsUtils.checkFileSize(activity, file.size, callback);
    }

    @Override
    public void onResourceSelected(UriUtils.ResourceInfo info) {
        // Ends the host activity with this resource as its result, returning it to whoever started
        // AllFilesActivity.
        activity.finishWithResult(info);
    }

    @Override
    public void openFile(File file, String mimeType) {
        // Request code 3851 links the viewer launch to onActivityResult, which reports the file as
        // closed whatever the result code is.
        FileUtils.openFile(this, file, mimeType, 3851);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3851:
                presenter.onFileClosed();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Receives every download that completes while the fragment is resumed, not only those started
     * here. A missing id extra reads as 0 before it reaches the presenter.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                presenter.onDownloadComplete(id);
            }
        }
    };

    /**
     * Marks each account with an open re-login dialog, keyed by id and type. Repeated broadcasts
     * therefore don't stack dialogs, and the dismiss listener clears the mark.
     */
    private Map<String, Boolean> reLoginShown = new HashMap<>();

    private String buildReLoginKey(String accountId, AccountType type) {
        // For example, id "a1" with a type value of 2 gives the key "a1-2".
        return accountId + "-" + type.value;
    }

    private boolean isReLoginShown(String accountId, AccountType type) {
        String key = buildReLoginKey(accountId, type);
        // A missing key counts as not shown. The containsKey check avoids unboxing a null from
        // get.
        return reLoginShown.containsKey(key) && reLoginShown.get(key);
    }

    private void setReLoginShown(String accountId, AccountType type, boolean isShow) {
        String key = buildReLoginKey(accountId, type);
        reLoginShown.put(key, isShow);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // only the OneDrive browsing tab handles these broadcasts
        if (viewMode != 11) {
            return;
        }
        // Only the update-ui action with broadcast type 561 is acted on. Other types of that
        // action do nothing, and other actions go to the base class.
        String action = intent.getStringExtra("broadcase_action");
        if (action.equals("com.alphamailapps.connectmailforoutlook.update.ui")) {
            if (intent.getIntExtra("broadcast_type_extra", -1) == 561) {
                final String accountId = intent.getStringExtra("arg_account_id");
                final AccountType type = (AccountType) intent.getSerializableExtra("arg_account_type");
                Log.e("Need re-login", accountId);
                // The unavailable empty state is shown on every such broadcast, even when the
                // dialog itself is suppressed.
                showEmpty(true, R.string.text_not_available);
                if (!isReLoginShown(accountId, type)) {
                    setReLoginShown(accountId, type, true);
                    String message = getString(R.string.message_re_login, accountId);
                    // The dialog can't be cancelled, so it closes only through OK or remind-later.
                    // Both dismiss it, which resets the flag so a later broadcast can show it
                    // again.
                    new AlertDialog.Builder(activity)
                            .setMessage(Html.fromHtml(message))
                            .setPositiveButton(R.string.text_ok_got_it, (dialog, which) -> onReLoginConfirmed(accountId, type, dialog, which))
                            .setCancelable(false)
                            .setNegativeButton(R.string.text_remind_later, null)
                            .setOnDismissListener(dialog -> onReLoginDismissed(accountId, type, dialog))
                            .show();
                }
            }
        } else {
            super.handleBroadcast(intent);
        }
    }

    private void onReLoginConfirmed(String accountId, AccountType type, DialogInterface dialog, int which) {
        openLoginScreen(accountId, type);
    }

    private void onReLoginDismissed(String accountId, AccountType type, DialogInterface dialog) {
        setReLoginShown(accountId, type, false);
    }

    /**
     * Only ONEDRIVE and OUTLOOK open the login screen, with "account_storage" true just for
     * ONEDRIVE. Other types do nothing.
     */
    private void openLoginScreen(String accountId, AccountType type) {
        Bundle data = new Bundle();
        data.putString("arg_account_id", accountId);
        switch (type) {
            case ONEDRIVE:
            case OUTLOOK:
                data.putBoolean("account_storage", type == AccountType.ONEDRIVE);
                startForResult(OutlookLoginActivity.class, data, 9001);
                break;
        }
    }
}
