/*
 * Binds a folder row's name label and two checkboxes into a FolderSyncHolder, and forwards every
 * check change of the selectable box to the holder's onChecked. The box is also kept in a private
 * field so unbind can detach that listener before the views are forgotten.
 */
package nl.branorio.checkforhotmail.module.login.accountsetting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class AccountSettingActivity$FolderSyncHolder_ViewBinding<T extends AccountSettingActivity.FolderSyncHolder> implements Unbinder {
  protected T target;

  private View cbSelectView;

  public AccountSettingActivity$FolderSyncHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    View view;
    // The description names both the field and the method, so a missing view reports both uses in
    // its error.
    view = Utils.findRequiredView(source, R.id.cbSelect, "field 'cbSelect' and method 'onChecked'");
    target.cbSelect = Utils.castView(view, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
    cbSelectView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onChecked(button, isChecked);
      }
    });
    target.cbSelectDisable = Utils.findRequiredViewAsType(source, R.id.cbSelectDisable, "field 'cbSelectDisable'", CheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtName = null;
    target.cbSelect = null;
    target.cbSelectDisable = null;

    ((CompoundButton) cbSelectView).setOnCheckedChangeListener(null);
    cbSelectView = null;

    this.target = null;
  }
}
