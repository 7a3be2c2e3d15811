/*
 * Lets the user choose an account and then a destination folder and start an upload, while the
 * injected UploadPresenter makes the decisions and this activity only renders what it is told
 * through the UploadView callbacks. onCreate sets up the toolbar and folder list, then hands the
 * launching intent to presenter.init. From then on the presenter drives the account rows, the
 * loading state, the folder contents and the switch to folder browsing. Login and settings screens
 * are started for a result, and their return is routed back to the presenter by request code.
 * Account rows are plain radio buttons kept in a map, so that checking one unchecks the others.
 */
package nl.branorio.checkforhotmail.module.file.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.adapter.ViewAllFilesAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadToOneDriveActivity extends BaseActivity<UploadPresenter>
        implements OnEventControl, UploadContract.UploadView<UploadPresenter> {

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.rvFolder) RecyclerView rvFolder;

  @BindView(R.id.progressBarLayout) View progressBarLayout;
  @BindView(R.id.chooseAccountLayout) LinearLayout chooseAccountLayout;
  @BindView(R.id.chooseFolderLayout) View chooseFolderLayout;
  @BindView(R.id.txtNavigation) TextView txtNavigation;
  @BindView(R.id.txtSelectedFolder) TextView txtSelectedFolder;

  private ViewAllFilesAdapter oneDriveFileAdapter;
  // Map between a number of view id and special radio button instance
  private Map<Integer, RadioButton> radioButtonsById;

  /**
   * Passes this activity into UploadModule as the view and then injects, which fills the presenter
   * field that onCreate and every callback below call into.
   */
  @Override protected void injectDependencies() {
    UploadComponent.builder()
            .appComponent(getAppComponent())
            .uploadModule(new UploadModule(this))
            .build()
            .inject(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout has to be in place before setupActionBar and the RecyclerView setup touch the
    // toolbar and list views.
    setContentView(R.layout.activity_upload_to_onedrive);
    setupActionBar();

    oneDriveFileAdapter = new ViewAllFilesAdapter();
    oneDriveFileAdapter.setHideBackItem(true);
    oneDriveFileAdapter.setSourceType(11);
    oneDriveFileAdapter.setListener(this);
    rvFolder.setHasFixedSize(true);
    rvFolder.setLayoutManager(new LinearLayoutManager(this));
    rvFolder.setAdapter(oneDriveFileAdapter);

    // init runs last so the adapter already exists when the presenter starts pushing files or
    // accounts.
    presenter.init(getIntent());
  }

  @Override public int getSettingsMessage() {
    return R.string.need_grant_permission_for_uploading_file;
  }

  /**
   * Not cancelable, so the user must pick a button: the positive one opens the app's settings
   * page, and the negative one tells the presenter the dialog was closed.
   */
  @Override public void showPermissionDeniedDialog() {
    new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(getSettingsMessage())
            .setPositiveButton(R.string.open_settings, this::openAppSettings)
            .setNegativeButton(R.string.text_close, presenter::onPermissionDialogClosed)
            .show();
  }

  /**
   * Opens this app's details page in system settings under request code 9471, which
   * onActivityResult matches in order to call presenter.onSettingsResult.
   */
  private void openAppSettings(DialogInterface dialog, int id) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivityForResult(intent, 9471);
  }

  /**
   * 2007 and 9191 are the request codes used by openNewAccountLogin and openAccountLogin, so
   * either login returning makes the presenter reload accounts. resultCode is not checked, so a
   * cancelled login also reloads. For 9471 the activity's own launching intent is passed on, not
   * the data returned from settings.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 2007:
      case 9191:
        presenter.loadAccounts(false);
        break;
      case 9471:
        Intent intent = getIntent();
        presenter.onSettingsResult(intent);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Tapping the selected-folder label starts the upload through the presenter; the binding class
   * wraps this in a debouncing click listener.
   */
  @OnClick(R.id.txtSelectedFolder)
  public void uploadFile() {
    presenter.uploadFile();
  }

  @Override protected void setupActionBar() {
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.title_choose_account_to_upload);
    }
    // The up arrow is swapped for a close icon. Tapping it still arrives as android.R.id.home and
    // finishes the activity without telling the presenter.
    toolbar.setNavigationIcon(R.drawable.ic_close_white);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_upload, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    // Next is shown only when the presenter allows it. showAccounts calls invalidateOptionsMenu so
    // this is asked again once accounts exist.
    menu.findItem(R.id.actionNext).setVisible(presenter.canGoNext());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case R.id.actionNext:
        presenter.goNext();
        result = true;
        break;
      case android.R.id.home:
        /* Cancel upload file */
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override public void openAccountLogin() {
    OutlookLoginActivity.startLogin(this, 9191);
  }

  /**
   * -1 means finish silently; any other value is passed to showMessage as the message, and the
   * screen closes either way.
   */
  @Override public void onUploadFinished(int requestStatus) {
    if (requestStatus != -1) {
      showMessage(requestStatus);
    }
    finish();
  }

  @Override public void setProgressVisible(boolean visible) {
    progressBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override public void setFiles(List<ViewAllFilesItem> fileList) {
    oneDriveFileAdapter.addAllItems(fileList);
  }

  /**
   * List and progress are shown in turn: loading true hides the list and shows the progress bar,
   * and false does the opposite.
   */
  @Override public void setLoading(boolean loading) {
    rvFolder.setVisibility(loading ? View.GONE : View.VISIBLE);
    setProgressVisible(loading);
  }

  @Override public void addFiles(List<ViewAllFilesItem> fileList) {
    oneDriveFileAdapter.addItems(fileList);
  }

  @Override public void showFolderList() {
    rvFolder.setVisibility(View.VISIBLE);
  }

  @Override public void setNavigationText(Spannable spanText) {
    txtNavigation.setText(spanText);
  }

  @Override public void setSelectedFolder(String folderName) {
    // With no folder chosen the label shows the generic save title; otherwise the folder name is
    // formatted into the upload string.
    String text = (folderName == null) ? getString(R.string.title_save_to_onedrive)
            : getString(R.string.upload_file_to, folderName);
    txtSelectedFolder.setText(text);
  }

  @Override
  public void showAccounts(List<AccountStorageItem> accountStorageItems) {
    // The map is rebuilt on every call, so it holds only the buttons created by this call.
    radioButtonsById = new HashMap<>();
    LayoutInflater inflater = LayoutInflater.from(this);
    for (int i = 0; i < accountStorageItems.size(); i++) {
      final AccountStorageItem item = accountStorageItems.get(i);
      View layout = inflater.inflate(R.layout.item_choose_account, chooseAccountLayout, false);

      TextView accountEmail = ButterKnife.findById(layout, R.id.txtAccount);
      accountEmail.setText(item.getEmail());

      RadioButton radioButton = ButterKnife.findById(layout, R.id.radioButton);
      // The rows are separate inflated layouts, not a RadioGroup. Each button therefore gets a
      // fresh unique id, which keys the map and is captured by its listener for the exclusivity
      // check.
      int btnId = View.generateViewId();
      radioButton.setId(btnId);
      // The first account starts checked. Because the listener is attached after this, the default
      // check does not reach presenter.selectAccount.
      radioButton.setChecked(i == 0);
      radioButton.setOnCheckedChangeListener(
              (buttonView, isChecked) -> onAccountChecked(item, btnId, buttonView, isChecked));
      radioButtonsById.put(btnId, radioButton);

      chooseAccountLayout.addView(layout);
    }
    // Rebuilds the menu so that onPrepareOptionsMenu re-evaluates Next.
    invalidateOptionsMenu();
  }

  /**
   * Reports every check change to the presenter, then enforces single choice by hand, since
   * unchecking the others fires their own listeners with isChecked false. Example with rows A, B,
   * C and A checked: tapping C calls selectAccount(C, true), then clearing A calls
   * selectAccount(A, false). B was already unchecked, so setChecked(false) fires nothing for it.
   */
  private void onAccountChecked(AccountStorageItem accountStorageItem, int id,
                                CompoundButton buttonView, boolean isChecked) {
    presenter.selectAccount(accountStorageItem, isChecked);
      /* Update Ui */
    if (isChecked) {
      for (Integer btnIdKey : radioButtonsById.keySet()) {
        if (btnIdKey != id) {
          radioButtonsById.get(btnIdKey).setChecked(false);
        }
      }
    }
  }

  @Override public void openNewAccountLogin() {
    OutlookLoginActivity.startLogin(this, 2007);
  }

  @Override public void setSelectable(boolean isSelectable) {
    oneDriveFileAdapter.setHideBackItem(isSelectable);
  }

  /**
   * Switches from account choice to folder browsing by swapping the two layouts and dismissing the
   * keyboard. The title and subtitle are posted to run later on the UI thread rather than set
   * inside this call.
   */
  @Override public void showNavigationFolder(String folderName) {
    chooseAccountLayout.setVisibility(View.GONE);
    chooseFolderLayout.setVisibility(View.VISIBLE);
    hideKeyboard();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      toolbar.post(() -> applyFolderTitle(actionBar, folderName));
    }
  }

  private static void applyFolderTitle(ActionBar bar, String folderName) {
    bar.setTitle(R.string.title_save_to_onedrive);
    bar.setSubtitle(folderName);
  }

  /**
   * Every item is cast to ViewAllFilesItem. Action 20001 goes to presenter.onBackItemClick and
   * 20006 to presenter.openFolder; any other action is ignored.
   */
  @Override
  public void onEventControl(int actionId, BaseItem item, View v, int pos) {
    ViewAllFilesItem viewAllFilesItem = (ViewAllFilesItem) item;
    switch (actionId) {
      case 20001:
        presenter.onBackItemClick(viewAllFilesItem);
        break;
      case 20006:
        presenter.openFolder(viewAllFilesItem);
        break;
      default:
        break;
    }
  }
}
