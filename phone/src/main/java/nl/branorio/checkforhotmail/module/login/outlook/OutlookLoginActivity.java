/*
 * Hosts a web-view sign-in screen. startLogin passes whether the request code is 2007 as
 * account_storage, and onCreate titles the toolbar for a new or a repeated login, then hands the
 * web view, that flag and any account id to the presenter. The presenter answers through the view
 * callbacks: a loaded account id may trigger a one-time contacts permission request before the
 * activity finishes with that id as its result, and an account item opens a caution dialog. Dialog
 * buttons report back through onAction and onCancel with numeric codes, which remove the account,
 * reopen a dialog or pass the account to presenter.useApp.
 */
package nl.branorio.checkforhotmail.module.login.outlook;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.ContactsReader;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;

public class OutlookLoginActivity extends BaseActivity<OutlookLoginPresenter>
    implements ActionCallback, OutlookLoginContract.View<OutlookLoginPresenter> {

  @BindView(R.id.progressBarLayout) RelativeLayout pbProgress;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.wv_playground) WebView wvPlayground;

  /**
   * Set only when onAccountIdLoaded receives a non-null id. The permission and dialog handlers
   * read it afterwards to finish with that id.
   */
  private String accountId;
  private boolean accountStorage;

  public static void startLogin(BaseActivity activity, int requestCode) {
    Bundle args = new Bundle();
    // account_storage is true only for request code 2007; every other code, including 1001, sends
    // false.
    args.putBoolean("account_storage", requestCode == 2007);
    activity.startForResult(OutlookLoginActivity.class, args, requestCode);
  }

  public static void startLogin(MvpFragment fragment, int requestCode) {
    Bundle args = new Bundle();
    args.putBoolean("account_storage", requestCode == 2007);
    fragment.startForResult(OutlookLoginActivity.class, args, requestCode);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_other);

    Intent intent = (getIntent());
    // accountStorage keeps its default of false when the extra is absent.
    if (intent != null && intent.hasExtra("account_storage")) {
      accountStorage = intent.getBooleanExtra("account_storage", false);
    }
    String accountId = null;
    if (intent != null) {
      accountId = intent.getStringExtra("arg_account_id");
    }

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // A missing arg_account_id means a new account and gets the set-up title; any id gets the
      // re-login title.
      actionBar.setTitle(accountId == null ? R.string.setup_new_account : R.string.title_re_login);
      actionBar.setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationIcon(R.drawable.ic_navigation);
    }

    Log.i("OtherLoginActivity", presenter == null ? "null" : "presenter initial");
    presenter.initialize(wvPlayground, accountStorage, accountId);
  }

  @Override protected void injectDependencies() {
    OutlookLoginComponent.builder()
        .appComponent(getAppComponent())
        .outlookLoginModule(new OutlookLoginModule(this))
        .build()
        .inject(this);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    switch (item.getItemId()) {
      case android.R.id.home:
        // Home calls super.onBackPressed directly, so it leaves the same way Back does, with no
        // result set here.
        super.onBackPressed();
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  @Override public void showProgress(boolean show) {
    // The bound views are set to null on unbind, so a progress update that arrives afterwards is
    // ignored.
    if (pbProgress == null) {
      return;
    }
    pbProgress.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override public void finishWithAccountId(String accountId) {
    finishWithAccount(accountId);
  }

  @Override public void onAccountItem(AccountItem accountItem) {
    showCautionDialog(accountItem, this);
  }

  @Override public void onAccountIdLoaded(String accountId) {
    // A null id finishes without setting a result, which the caller sees as cancelled.
    if (accountId == null) {
      finishWithAccount(null);

      return;
    }

    this.accountId = accountId;

    // If WRITE_CONTACTS is already granted, the account's contacts are saved before finishing.
    // Otherwise the permission is asked only once, because key_show_explain_first is set to false
    // before asking; on later logins the activity finishes without contacts.
    int contactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
    if (contactPermission == PackageManager.PERMISSION_GRANTED) {
      ContactsReader.saveContacts(this, AccountUtil.findAccount(accountId));
      finishWithAccount(this.accountId);
    } else {
      if (PreferenceUtils.getBoolean("key_show_explain_first", true)) {
        PreferenceUtils.saveBoolean("key_show_explain_first", false);
        AnalyticsUtils.requestPermission(this, 11);
      } else {
        finishWithAccount(this.accountId);
      }
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 11:
        // An empty grantResults array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
          ContactsReader.saveContacts(this, AccountUtil.findAccount(accountId));
          finishWithAccount(accountId);
        } else {
          // On denial, a dialog that cannot be cancelled explains the choice. Its only button
          // finishes with the loaded id, so the login still succeeds without contacts.
          new AlertDialog.Builder(getDialogContext()).setMessage(R.string.message_allow_later)
              .setPositiveButton(R.string.text_ok_got_it, (dialog, which) -> onContactsRationaleConfirmed(dialog, which))
              .setCancelable(false)
              .show();
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  private void onContactsRationaleConfirmed(DialogInterface dialog, int which) {
    finishWithAccount(accountId);
  }

  protected boolean shouldUseDefaultBack() {
    return false;
  }

  /**
   * RESULT_OK with result_extra_account_id is set only for a non-null id. For null the activity
   * just finishes with the default cancelled result.
   */
  private void finishWithAccount(String accountId) {
    if (accountId != null) {
      Intent intent = new Intent();
      intent.putExtra("result_extra_account_id", accountId);
      setResult(RESULT_OK, intent);
    }
    finish();
  }

  @Override
  public void onAction(int action, Object primary, Object secondary, Dialog dialog) {
    // Codes 13, 14 and 16 come from the dialog buttons below. 13 replaces the caution dialog with
    // the confirm dialog; 14 removes the account, opens the account management page in a browser
    // and closes; 16 hands the account to the presenter.
    switch (action) {
      case 13:
        showAccountConfirmDialog((AccountItem) primary, this);
        dialog.dismiss();
        break;
      case 14:
        AccountUtil.removeAccount(((AccountItem) primary).getId());
        dialog.dismiss();
        openUrl("https://account.live.com/names/Manage");
        finish();
        break;
      case 16:
        AccountItem accountItem = (AccountItem) primary;
        presenter.useApp(accountItem);
        dialog.dismiss();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCancel(int action, Object primary, Object secondary, Dialog dialog) {
    // Code 12, from the caution dialog's back button, removes the account and closes. Code 15,
    // from the confirm dialog's back button, reopens the caution dialog.
    switch (action) {
      case 12:
        AccountUtil.removeAccount(((AccountItem) primary).getId());
        dialog.dismiss();
        finish();
        break;
      case 15:
        onAccountItem((AccountItem) primary);

        dialog.dismiss();
        break;
    }
  }

  /**
   * createDialog can return null; then nothing is shown and no button is wired.
   */
  private void showAccountConfirmDialog(AccountItem item, ActionCallback callback) {
    Dialog dialog = AnalyticsUtils.createDialog(this, R.layout.popup_account_confirm);
    if (dialog == null) {
      return;
    }
    TextView btnUseApp = ButterKnife.findById(dialog, R.id.btnUseApp);
    TextView btnGoBack = ButterKnife.findById(dialog, R.id.btnGoBack);
    btnGoBack.setOnClickListener(v -> onGoBackClicked(callback, item, dialog, v));
    btnUseApp.setOnClickListener(v -> onUseAppClicked(callback, item, dialog, v));
    dialog.show();
  }

  /**
   * These static helpers take the callback rather than this activity, so taps route through the
   * ActionCallback interface. Both dialogs pass this activity as that callback.
   */
  static void onGoBackClicked(ActionCallback callback, AccountItem item, Dialog dialog, View v) {
    callback.onCancel(15, item, null, dialog);
  }

  static void onUseAppClicked(ActionCallback callback, AccountItem item, Dialog dialog, View v) {
    callback.onAction(16, item, null, dialog);
  }

  private void showCautionDialog(AccountItem accountItem, ActionCallback callback) {
    Dialog dialog = AnalyticsUtils.createDialog(this, R.layout.popup_account_outlook_caution);
    if (dialog == null) {
      return;
    }
    TextView tvExplain1 = ButterKnife.findById(dialog, R.id.tv_explain_1);
    TextView tvExplain4 = ButterKnife.findById(dialog, R.id.tv_explain_4);
    TextView btnGoBack = ButterKnife.findById(dialog, R.id.btnGoBack);
    TextView btnUseApp = ButterKnife.findById(dialog, R.id.btnUseApp);
    TextView btnPrimary = ButterKnife.findById(dialog, R.id.btnPrimary);

    String outlookManage = getString(R.string.url_outlook_manage);
    String explain = getString(R.string.text_explain_fix_outlook_account_1, outlookManage);
    // The colour and URL spans cover the first occurrence of the substituted link text, found with
    // indexOf. That text must appear in the formatted string, or the index of -1 makes setSpan
    // fail.
    Spannable spannable = new SpannableStringBuilder(explain);
    spannable.setSpan(
        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
        explain.indexOf(outlookManage),
        explain.indexOf(outlookManage) + outlookManage.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    URLSpan clickableSpan = new URLSpan("");
    spannable.setSpan(clickableSpan, explain.indexOf(outlookManage),
        explain.indexOf(outlookManage) + outlookManage.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    tvExplain1.setText(spannable);

    // The fourth explanation line follows the same pattern, using the issue link text.
    String issue = getString(R.string.url_issue);
    explain = getString(R.string.text_explain_fix_outlook_account_4, issue);
    spannable = new SpannableStringBuilder(explain);
    spannable.setSpan(
        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
        explain.indexOf(issue),
        explain.indexOf(issue) + issue.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    clickableSpan = new URLSpan("");
    spannable.setSpan(clickableSpan, explain.indexOf(issue),
        explain.indexOf(issue) + issue.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    tvExplain4.setText(spannable);

    btnGoBack.setOnClickListener(v -> onCautionGoBackClicked(callback, accountItem, dialog, v));
    btnUseApp.setOnClickListener(v -> onCautionUseAppClicked(callback, accountItem, dialog, v));
    btnPrimary.setOnClickListener(v -> onCautionPrimaryClicked(callback, accountItem, dialog, v));
    // A tap anywhere on the fourth explanation line opens the help article, not only on its
    // highlighted part.
    tvExplain4.setOnClickListener(v -> openOutlookHelp(v));

    dialog.show();
  }

  static void onCautionGoBackClicked(ActionCallback callback, AccountItem item, Dialog dialog, View view) {
    callback.onCancel(12, item, null, dialog);
  }

  static void onCautionUseAppClicked(ActionCallback callback, AccountItem item,Dialog dialog, View view){
    callback.onAction(13, item, null, dialog);
  }

  static void onCautionPrimaryClicked(ActionCallback callback, AccountItem item,Dialog dialog, View view){
    callback.onAction(14, item, null, dialog);
  }

  private void openOutlookHelp(View v) {
    String url =
        "https://support.office.com/en-us/article/Outlook-com-email-account-appears-as-outlook-long-series-of-letters-and-numbers-outlook-com-in-Outlook-for-Windows-90ed7938-7f21-4cb5-a69d-a3b79ea4eafd";
    openUrl(url);
  }

  /**
   * ACTION_VIEW lets the system pick the app; if no app can handle the link, startActivity throws.
   */
  private void openUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }
}
