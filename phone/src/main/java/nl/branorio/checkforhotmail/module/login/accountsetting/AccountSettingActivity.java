/*
 * Runs the sync settings for one account: how many days of mail and which folders to sync. Clicks
 * go to the presenter, which calls back into showDaysPicker, onFoldersSelected, showFolderCount
 * and onSyncFlowDone. The days choice is saved in preferences under a key built from the account
 * id. The account id and a call type arrive as intent extras, and the call type decides the exit:
 * 1000 and 1003 finish, 1001 and 1002 open the account list and close the task. Every finish also
 * starts a sync for the account.
 */
package nl.branorio.checkforhotmail.module.login.accountsetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.module.login.listaccount.ListAccountActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;

public class AccountSettingActivity extends BaseActivity<AccountSettingPresenter> implements ActionCallback<Object, ActionResultItem>,
    AccountSettingContract.View<AccountSettingPresenter> {

  @BindView(R.id.txtDaysToSync)
  TextView txtDaysToSync;

  @BindView(R.id.txtFoldersToSync)
  TextView txtFoldersToSync;

  private String accountId;

  private int activityCallType;

  /**
   * Starts the account's sync in every case; only call types 1001 and 1002 also reset the task to
   * the account list.
   */
  public static void finishAccountSetup(BaseActivity activity, String accountId, int callType) {
    switch (callType) {
      // For these call types the account list replaces the whole task
      case 1001:
      case 1002:
        startSync(activity, accountId);
        ListAccountActivity.start(activity);
        activity.finishAffinity();
        break;
      default:
        startSync(activity, accountId);
        break;
    }
  }

  /**
   * Opens the new account's setup (days and folders to sync); the call type says where the flow
   * goes when it is done (1003: back to the screen that opened it).
   */
  public static void finishFlow(BaseActivity activity, String accountId, int callType) {
    Bundle extras = new Bundle();
    extras.putString("extra_account_id", accountId);
    extras.putInt("extra_acivity_call", callType);
    activity.start(AccountSettingActivity.class, extras);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_setting);
    accountId = getIntent().getStringExtra("extra_account_id");
    // A missing call type defaults to 1000, which exits through a plain finish.
    activityCallType = getIntent().getIntExtra("extra_acivity_call", 1000);
    // The presenter gets the account id before any click can reach it.
    presenter.setAccountId(accountId);
    showDaysToSync(accountId);
  }

  @OnClick(R.id.rlDaysToSync) public void onClickDaysToSync() {
    presenter.onDaysToSyncClicked();
  }

  @OnClick(R.id.rlFoldersToSync) public void onClickFoldersToSync() {
    presenter.onFoldersToSyncClicked();
  }

  @Override public void showDaysPicker() {
    AnalyticsUtils.showDaysSyncDialog(this, getString(R.string.login_day_to_sync), accountId, this);
  }

  @Override protected void injectDependencies() {
    AccountSettingComponent.builder()
        .appComponent(getAppComponent())
        .accountSettingModule(new AccountSettingModule(this))
        .build()
        .inject(this);
  }

  public static void startSync(Context context, String accountId) {
    SyncDataService.syncAccount(context, accountId);
  }

  public static class FolderSyncHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.txtName)
    TextView txtName;

    @BindView(R.id.cbSelect)
    CheckBox cbSelect;

    @BindView(R.id.cbSelectDisable)
    CheckBox cbSelectDisable;

    private MultipleLevelAdapter.MultipleLevelItem item;

    public FolderSyncHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @OnCheckedChanged(R.id.cbSelect)
    public void onChecked(CompoundButton cb, boolean isChecked) {
      item.isSelected = isChecked;
    }

    public void bindItem(MultipleLevelAdapter.MultipleLevelItem item) {
      // Assigned before setChecked below, because that call can fire onChecked, which writes into
      // whatever item is stored here.
      this.item = item;
      txtName.setText(item.displayName);
      // A folder with a non-empty well-known name shows cbSelectDisable in place of the editable
      // box, and cbSelect is still set checked for it.
      boolean isSyncDisable = !TextUtils.isEmpty(item.wellKnownName);
      // If this turns the box on, onChecked also sets item.isSelected to true; a box already in
      // that state fires nothing and the item keeps its flag.
      cbSelect.setChecked(isSyncDisable || item.isSelected);
      cbSelect.setVisibility(isSyncDisable ? View.GONE : View.VISIBLE);
      cbSelectDisable.setVisibility(isSyncDisable ? View.VISIBLE : View.GONE);
    }
  }

  public static void showFolderSyncDialog(Context context, List<MultipleLevelAdapter.MultipleLevelItem> folders,
      rx.functions.Action1<List<MultipleLevelAdapter.MultipleLevelItem>> consumerFolders) {
    View rootView = View.inflate(context, R.layout.popup_folder_sync, null);
    RecyclerView rvFolders = ButterKnife.findById(rootView, R.id.rvFolders);
    rvFolders.setLayoutManager(new LinearLayoutManager(context));
    rvFolders.setAdapter(new RecyclerView.Adapter<FolderSyncHolder>() {
      @Override public FolderSyncHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
            LayoutInflater.from(context).inflate(R.layout.item_sync_folder, parent, false);
        return new FolderSyncHolder(itemView);
      }

      @Override public void onBindViewHolder(FolderSyncHolder holder, int position) {
        holder.bindItem(folders.get(position));
      }

      @Override public int getItemCount() {
        return folders.size();
      }
    });
    AlertDialog dialog = new AlertDialog.Builder(context)
        .setView(rootView)
        .create();
    // Toggling a box writes straight into the items, so Save just hands the same list to the
    // consumer and closes.
    rootView.findViewById(R.id.btnSave)
        .setOnClickListener(view -> {
          consumerFolders.call(folders);
          dialog.dismiss();
        });
    rootView.findViewById(R.id.btnCancel)
        .setOnClickListener(view -> dialog.dismiss());
    dialog.show();
  }

  @Override public void onFoldersSelected(List<MultipleLevelAdapter.MultipleLevelItem> folders) {
    showFolderSyncDialog(this, folders, presenter::saveSyncFolders);
  }

  @Override public void showFolderCount(int count) {
    // The count is passed twice, once to pick the plural form and once as the format argument.
    String message = getResources().getQuantityString(R.plurals.text_sync_folders, count, count);
    txtFoldersToSync.setText(message);
  }

  @Override public void onSyncFlowDone() {
    switch (activityCallType) {
      case 1000:
      case 1003:
        finish();
        break;
      case 1001:
      case 1002:
        // Same steps as finishAccountSetup for these call types; the case then falls into the
        // empty default.
        startSync(this, accountId);
        ListAccountActivity.start(this);
        finishAffinity();
      default:
        break;
    }
  }

  @OnClick(R.id.txtNext) public void onClickNext() {
    presenter.onNextClicked();
  }

  @Override public void finish() {
    // Every exit through finish, including back presses for call types 1000 and 1003, starts a
    // sync for the account.
    startSync(this, accountId);
    super.finish();
  }

  public void showDaysToSync(String accountId) {
    int numberDaysSync =
        PreferenceUtils.getInt("key_days_sync" + accountId, 60);
    // 99 is the stored value shown as all mail; any other number is passed into the days string.
    txtDaysToSync.setText(numberDaysSync == 99 ? EventColors.getString(R.string.all) : EventColors.resolve(R.string.days, numberDaysSync));
  }

  @Override public void onBackPressed() {
    switch (activityCallType) {
      case 1000:
      case 1003:
        finish();
        break;
      case 1001:
      case 1002:
        // For 1001 and 1002, back closes every activity of the task instead of returning to a
        // previous screen; other call types ignore back.
        finishAffinity();
        break;
      default:
        break;
    }
  }

  @Override public void onAction(int result, ActionResultItem actionResultItem,
      Object obj, Dialog dialog) {
    switch (result) {
      // Only result 1001 is handled: the picked value is parsed as an integer and saved under the
      // key for the account passed as obj, then the label is redrawn. A non-numeric result throws
      // NumberFormatException.
      case 1001:
        PreferenceUtils.saveInt("key_days_sync" + obj.toString(),
            Integer.valueOf(actionResultItem.result.toString()));
        showDaysToSync(obj.toString());
        break;
      default:
        break;
    }
  }

  @Override public void onCancel(int result, ActionResultItem actionResultItem,
      Object obj, Dialog callbackDialog) {
    // Cancelling only closes the dialog; the stored days stay as they were.
    callbackDialog.dismiss();
  }
}
