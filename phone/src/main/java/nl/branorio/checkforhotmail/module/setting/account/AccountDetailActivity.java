/*
 * Shows one account's settings screen and forwards button clicks and back navigation to an
 * injected presenter, which fills the signature, sync days, sync folders, schedule and archive
 * texts through the view methods. The screen is entered through one of three static starters, and
 * their extras choose its mode: a storage account hides the mail section and skips loading, and
 * the folder-mapping flag hides the signature, sync and remove controls. Dialog answers come back
 * through onAction, keyed by the same action ids used to open them. The activity then finishes
 * with a result code for its caller, which carries the removed id after a deletion.
 */
package nl.branorio.checkforhotmail.module.setting.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.module.login.accountsetting.AccountSettingActivity;
import nl.branorio.checkforhotmail.module.setting.signature.account.SignatureActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.NetworkUtils;

public class AccountDetailActivity extends BaseActivity<AccountDetailPresenter> implements ActionCallback<Object, ActionResultItem>, AccountDetailContract.View<AccountDetailPresenter> {

    @BindView(R.id.signatureSection)
    View signatureSection;
    @BindView(R.id.syncSection)
    View syncSection;
    @BindView(R.id.btnRemoveAccount)
    View btnRemoveAccount;
    @BindView(R.id.ll_account_mail)
    LinearLayout llAccountMail;
    @BindView(R.id.txtSignature)
    TextView txtSignature;
    @BindView(R.id.txtDaysToSync)
    TextView txtDaysToSync;
    @BindView(R.id.txtFoldersToSync)
    TextView txtFoldersToSync;
    @BindView(R.id.txtSchedule)
    TextView txtSchedule;
    @BindView(R.id.txtArchive)
    TextView txtArchive;
    @BindView(R.id.btnArchive)
    View btnArchive;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Read from the intent in onCreate and handed to the presenter for loading and for removal.
     */
    private String accountId;
    /**
     * True only when started by startStorageForResult; it hides the mail section, skips
     * loadAccount and is passed along on removal.
     */
    private boolean accountStorage;

    /**
     * Starts in mapping mode, because config_mapping_folder hides the signature, sync and remove
     * sections. FLAG_ACTIVITY_NEW_TASK allows a start from a non-activity context, and no result
     * comes back to the caller.
     */
    public static void start(Context context, AccountItem account) {
        Intent intent = new Intent(context, AccountDetailActivity.class);
        intent.putExtra("extra_account_id", account.getId());
        intent.putExtra("extra_account_name", account.getName());
        intent.putExtra("extra_account_email", account.getEmail());
        intent.putExtra("config_mapping_folder", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets neither the mapping nor the storage extra, so the full settings screen opens and the
     * codes from finishWithResult or onAccountDeleted reach the caller under requestCode.
     */
    public static void startForResult(BaseActivity activity, AccountItem account, int requestCode) {
        Intent intent = new Intent(activity, AccountDetailActivity.class);
        intent.putExtra("extra_account_id", account.getId());
        intent.putExtra("extra_account_name", account.getName());
        intent.putExtra("extra_account_email", account.getEmail());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The storage extra makes onCreate hide the mail section and skip the presenter load, while
     * the signature, sync and remove controls stay visible.
     */
    public static void startStorageForResult(BaseActivity activity, AccountStorageItem account, int requestCode) {
        Intent intent = new Intent(activity, AccountDetailActivity.class);
        intent.putExtra("extra_account_id", account.getId());
        intent.putExtra("extra_account_name", account.getName());
        intent.putExtra("extra_account_email", account.getEmail());
        intent.putExtra("account_storage", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        Intent intent = getIntent();
        accountId = intent.getStringExtra("extra_account_id");
        String accountName = intent.getStringExtra("extra_account_name");
        String accountEmail = intent.getStringExtra("extra_account_email");
        accountStorage = intent.getBooleanExtra("account_storage", false);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar so that getSupportActionBar inside setupTitle returns the
        // toolbar's bar.
        setupTitle(accountName, accountEmail);
        toolbar.setNavigationIcon(R.drawable.ic_navigation);

        // The mail section and the presenter load are skipped together for storage accounts.
        llAccountMail.setVisibility(accountStorage ? View.GONE : View.VISIBLE);
        if (!accountStorage) {
            presenter.loadAccount(accountId);
        }
        // A missing flag defaults to false, so of the three starters only start() hides these
        // controls.
        boolean mapping = intent.getBooleanExtra("config_mapping_folder", false);
        signatureSection.setVisibility(mapping ? View.GONE : View.VISIBLE);
        syncSection.setVisibility(mapping ? View.GONE : View.VISIBLE);
        btnRemoveAccount.setVisibility(mapping ? View.GONE : View.VISIBLE);
    }

    protected void setupTitle(String accountName, String accountEmail) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Equal name and email, including both null, give a single title line; otherwise the
            // email becomes the subtitle, and both are set later through toolbar.post.
            if (TextUtils.equals(accountName, accountEmail)) {
                actionBar.setTitle(accountName);
            } else {
                toolbar.post(() -> setActionBarTitles(actionBar, accountName, accountEmail));
            }
        }
    }

    private static void setActionBarTitles(ActionBar actionBar, String accountName, String accountEmail) {
        actionBar.setTitle(accountName);
        actionBar.setSubtitle(accountEmail);
    }

    @Override
    protected void injectDependencies() {
        // Supplies the presenter field that every handler here uses, and gives this activity to
        // the module as its view.
        AccountDetailComponent.builder().appComponent(getAppComponent()).accountDetailModule(new AccountDetailModule(this)).build().inject(this);
    }

    @OnClick(R.id.btnSignature)
    public void editSignature() {
        presenter.onSignatureClick();
    }

    @OnClick(R.id.btnFolderSync)
    public void onClickFolderSync() {
        presenter.onFolderSyncClick();
    }

    @OnClick(R.id.btnDaysSync)
    public void onClickDaysSync() {
        presenter.onDaysSyncClick();
    }

    @OnClick(R.id.btnRemoveAccount)
    public void removeAccount() {
        presenter.removeAccount(this, accountId, accountStorage);
    }

    /**
     * Both mapping buttons share this handler, and the view id picks the action id: 20002 for
     * schedule, 20004 for archive. Each id comes back in onAction from the dialogs that follow.
     */
    @OnClick({R.id.btnSchedule, R.id.btnArchive})
    public void mappingFolder(View view) {
        switch (view.getId()) {
            case R.id.btnSchedule:
                presenter.onMappingFolder(20002);
                break;
            case R.id.btnArchive:
                presenter.onMappingFolder(20004);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow takes the same presenter path as the back key.
            case android.R.id.home:
                presenter.onBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finishWithResult(int resultCode) {
        // Code 12 finishes without setting a result, so the caller gets whatever result was set
        // before, or cancelled if none was.
        if (resultCode != 12) {
            setResult(resultCode);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; closing is left to the presenter, for example
        // through finishWithResult.
        presenter.onBack();
    }

    @Override
    public void openSignature(String logId) {
        // onActivityResult matches request code 9001 and hands the signature result to the
        // presenter.
        SignatureActivity.start(this, logId, 9001);
    }

    @Override
    public void openAccountSettings(List<MultipleLevelAdapter.MultipleLevelItem> datas) {
        // The chosen folders go to presenter.onSyncFoldersSelected through the method reference.
        AccountSettingActivity.showFolderSyncDialog(this, datas, presenter::onSyncFoldersSelected);
    }

    @Override
    public void showDaysToSyncPicker(String logId) {
        // This activity is the dialog's callback, so the chosen day count arrives in onAction.
        AnalyticsUtils.showDaysSyncDialog(this, getString(R.string.login_day_to_sync), logId, this);
    }

    @Override
    public void showSignature(String signature) {
        // Newlines become spaces so a multi-line signature fits on one row; for example
        // "Thanks\nTeam" shows as "Thanks Team".
        signature = signature.replaceAll("\n", " ");
        txtSignature.setText(signature);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9001:
                presenter.onSignatureResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAction(int actionId, ActionResultItem actionType, Object result, Dialog dialog) {
        // actionId tells which dialog answered. For 1001, actionType.result must be numeric text
        // and is parsed as the day count, with result's text passed alongside. 20002 and 20004 are
        // the folder-mapping flows. The dialog is dismissed for every id, including unknown ones.
        switch (actionId) {
            case 1001:
                presenter.onDaysSyncSelected(Integer.valueOf(actionType.result.toString()), result.toString());
                break;
            case 20002:
            case 20004:
                handleActionResult(actionId, actionType);
                break;
        }
        dialog.dismiss();
    }

    private void handleActionResult(int actionId, ActionResultItem actionType) {
        // The inner action code picks the step of a mapping flow: 2000 passes text, 2004 opens the
        // folder picker, 2005 opens a new-folder dialog and 2006 delivers the picked folder. Each
        // dialog opened here reports back to onAction with the same actionId, so one flow can take
        // several rounds.
        switch (actionType.action) {
            case 2000:
                presenter.onTextResult(actionId, String.valueOf(actionType.result));
                break;
            case 2004:
                AnalyticsUtils.showFolderPickerDialog(this, actionId, presenter.getAccount(), null, null, this);
                break;
            case 2005:
                // The new-folder dialog opens only when NetworkUtils.isConnected(), otherwise
                // the internet error is shown. For the schedule mapping, the name field is
                // prefilled with the scheduled menu name unless a folder with that name already
                // exists.
                if (NetworkUtils.isConnected()) {
                    String defaultText = (actionId == 20002 && presenter.getAccount().getFolderByDisplayName(getString(R.string.menu_scheduled)) == null)
                            ? getString(R.string.menu_scheduled) : null;
                    AnalyticsUtils.showNewFolderDialog(this, actionId, null, defaultText, this);
                } else {
                    showMessage(R.string.error_feature_available_internet);
                }
                break;
            case 2006:
                presenter.onFolderResult(actionId, (FolderItem) actionType.result);
                break;
        }
    }

    @Override
    public void onCancel(int actionId, ActionResultItem actionType, Object result, Dialog dialog) {
        // Cancelling only closes the dialog and tells the presenter nothing.
        dialog.dismiss();
    }

    @Override
    public void showDaysToSync(String logId) {
        // Stored per account under "key_days_sync" plus logId; when it was never set the default
        // of 60 is used, which shows as the 60-days text.
        int daySync = PreferenceUtils.getInt("key_days_sync" + logId, 60);
        // 99 stands for syncing all days
        txtDaysToSync.setText(daySync == 99 ? EventColors.resolve(R.string.all) : EventColors.resolve(R.string.days, daySync));
    }

    @Override
    public void showFoldersToSync(int foldersDisplay) {
        // The count picks the plural form and also fills its placeholder, so 1 gives the singular
        // text with 1 and 5 gives the plural text with 5.
        String foldersMessage = getResources().getQuantityString(R.plurals.text_sync_folders, foldersDisplay, foldersDisplay);
        txtFoldersToSync.setText(foldersMessage);
    }

    @Override
    public void showSchedule(String schedule) {
        txtSchedule.setText(schedule);
    }

    @Override
    public void showArchive(String archive) {
        txtArchive.setText(archive);
    }

    @Override
    public void showErrorDialog(int code, String message) {
        // The dialog is chosen by code alone, and its answers return to onAction or onCancel.
        AnalyticsUtils.showActionDialog(this, code, null, this);
    }

    @Override
    public void onAccountDeleted(String removedId) {
        Intent intent = new Intent();
        intent.putExtra("result_deleted_account_id", removedId);
        // Result code 13 with result_deleted_account_id tells the caller which account was
        // removed.
        setResult(13, intent);
        finish();
    }

    @Override
    public void setArchiveHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden archive row takes up no space.
        btnArchive.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
