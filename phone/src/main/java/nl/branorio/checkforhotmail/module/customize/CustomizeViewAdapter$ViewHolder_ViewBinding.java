/*
 * Ties a row's views to the holder's fields and routes its checkbox events to the holder, then
 * releases both. The constructor looks up each view by id in source. It fetches the checkbox once,
 * both to cast it into target.cbSelect and to attach a listener that forwards to
 * target.onCheckedChanged. unbind() clears the fields, detaches that listener and drops target, so
 * it works only once.
 */
package nl.branorio.checkforhotmail.module.customize;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class CustomizeViewAdapter$ViewHolder_ViewBinding<T extends CustomizeViewAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View checkBoxView;

  public CustomizeViewAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", FrameLayout.class);
    target.btnDrag = Utils.findRequiredView(source, R.id.btnDrag, "field 'btnDrag'");
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    // Kept in a field so unbind can still reach this view to detach its listener after
    // target.cbSelect is nulled.
    checkBoxView = Utils.findRequiredView(source, R.id.cbSelect, "field 'cbSelect' and method 'onCheckedChanged'");
    target.cbSelect = Utils.castView(checkBoxView, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.btnDrag = null;
    target.txtName = null;
    target.cbSelect = null;

    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;

    this.target = null;
  }
}
