/*
 * Connects AccountDetailActivity's annotated fields to views in its layout and wires six buttons
 * to its click handlers, then undoes both in unbind. Every lookup is required, so a layout missing
 * one of these ids fails at bind time, and the quoted field or method name appears in the error.
 * The button views are also kept in private fields, so unbind can detach the listeners even from
 * buttons the activity holds no field for.
 */
package nl.branorio.checkforhotmail.module.setting.account;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class AccountDetailActivity_ViewBinding<T extends AccountDetailActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept only for unbind. Signature, folder sync, days sync and schedule have no field on the
   * activity, so these references are the only way to reach them later.
   */
  private View btnRemoveAccountView;
  private View btnArchiveView;
  private View btnSignatureView;
  private View btnFolderSyncView;
  private View btnDaysSyncView;
  private View btnScheduleView;

  public AccountDetailActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.llAccountMail = Utils.findRequiredViewAsType(source, R.id.ll_account_mail, "field 'llAccountMail'", LinearLayout.class);
    target.txtSignature = Utils.findRequiredViewAsType(source, R.id.txtSignature, "field 'txtSignature'", TextView.class);
    target.txtDaysToSync = Utils.findRequiredViewAsType(source, R.id.txtDaysToSync, "field 'txtDaysToSync'", TextView.class);
    target.txtFoldersToSync = Utils.findRequiredViewAsType(source, R.id.txtFoldersToSync, "field 'txtFoldersToSync'", TextView.class);
    target.txtSchedule = Utils.findRequiredViewAsType(source, R.id.txtSchedule, "field 'txtSchedule'", TextView.class);
    target.txtArchive = Utils.findRequiredViewAsType(source, R.id.txtArchive, "field 'txtArchive'", TextView.class);
    target.signatureSection = Utils.findRequiredView(source, R.id.signatureSection, "field 'signatureSection'");
    target.syncSection = Utils.findRequiredView(source, R.id.syncSection, "field 'syncSection'");
    // The remove button is both a field and a click target, so a single lookup serves both and its
    // description names both.
    View view = Utils.findRequiredView(source, R.id.btnRemoveAccount, "field 'btnRemoveAccount' and method 'removeAccount'");
    target.btnRemoveAccount = view;
    btnRemoveAccountView = view;
    // A debouncing listener ignores further clicks until the one it just handled has settled, so a
    // quick double tap does not start removal twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAccount();
      }
    });
    // Archive and schedule both call mappingFolder with the clicked view, and its id selects the
    // mapping.
    view = Utils.findRequiredView(source, R.id.btnArchive, "field 'btnArchive' and method 'mappingFolder'");
    target.btnArchive = view;
    btnArchiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mappingFolder(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignature, "method 'editSignature'");
    btnSignatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editSignature();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFolderSync, "method 'onClickFolderSync'");
    btnFolderSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFolderSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDaysSync, "method 'onClickDaysSync'");
    btnDaysSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDaysSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSchedule, "method 'mappingFolder'");
    btnScheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mappingFolder(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Kept in a local so the clearing below does not rely on the inherited target field after
    // super.unbind runs.
    T target = this.target;
    super.unbind();
    target.toolbar = null;
    target.llAccountMail = null;
    target.txtSignature = null;
    target.txtDaysToSync = null;
    target.txtFoldersToSync = null;
    target.txtSchedule = null;
    target.txtArchive = null;
    target.signatureSection = null;
    target.syncSection = null;
    target.btnRemoveAccount = null;
    target.btnArchive = null;

    // Each listener captured target, so detaching them leaves the views with no path back to the
    // activity.
    btnRemoveAccountView.setOnClickListener(null);
    btnRemoveAccountView = null;
    btnArchiveView.setOnClickListener(null);
    btnArchiveView = null;
    btnSignatureView.setOnClickListener(null);
    btnSignatureView = null;
    btnFolderSyncView.setOnClickListener(null);
    btnFolderSyncView = null;
    btnDaysSyncView.setOnClickListener(null);
    btnDaysSyncView = null;
    btnScheduleView.setOnClickListener(null);
    btnScheduleView = null;
  }
}
