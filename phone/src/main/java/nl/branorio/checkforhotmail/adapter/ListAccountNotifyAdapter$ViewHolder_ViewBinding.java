/*
 * Connects the email label and checkbox of a ListAccountNotifyAdapter row to its ViewHolder, and
 * nulls both fields on unbind. The field tvEmail is bound to the view with id txtEmail.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ListAccountNotifyAdapter$ViewHolder_ViewBinding<T extends ListAccountNotifyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ListAccountNotifyAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'tvEmail'", TextView.class);
    target.cbSelectEmail = Utils.findRequiredViewAsType(source, R.id.cbEmail, "field 'cbSelectEmail'", CheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvEmail = null;
    target.cbSelectEmail = null;

    this.target = null;
  }
}
