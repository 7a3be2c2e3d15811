/*
 * Wires the account-setting activity's two labels and three clickable views on top of the base
 * activity binding, and routes each click to the matching click method of the activity. Each
 * clickable view is kept in a field so unbind can remove its listener.
 */
package nl.branorio.checkforhotmail.module.login.accountsetting;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class AccountSettingActivity_ViewBinding<T extends AccountSettingActivity> extends BaseActivity_ViewBinding<T> {

  private View daysToSyncView;

  private View foldersToSyncView;

  private View nextView;

  public AccountSettingActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.txtDaysToSync = Utils.findRequiredViewAsType(source, R.id.txtDaysToSync, "field 'txtDaysToSync'", TextView.class);
    target.txtFoldersToSync = Utils.findRequiredViewAsType(source, R.id.txtFoldersToSync, "field 'txtFoldersToSync'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rlDaysToSync, "method 'onClickDaysToSync'");
    daysToSyncView = view;
    // The debouncing listener drops a repeat click that arrives before the first one has been
    // handled, so a double tap does not reach the presenter twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDaysToSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlFoldersToSync, "method 'onClickFoldersToSync'");
    foldersToSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickFoldersToSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtNext, "method 'onClickNext'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNext();
      }
    });
  }

  @Override public void unbind() {
    // The activity is read into a local before super.unbind, so the fields below are still cleared
    // on it whatever the base class does with its stored reference.
    T target = (T) this.target;

    super.unbind();
    target.txtDaysToSync = null;
    target.txtFoldersToSync = null;

    daysToSyncView.setOnClickListener(null);
    daysToSyncView = null;
    foldersToSyncView.setOnClickListener(null);
    foldersToSyncView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
