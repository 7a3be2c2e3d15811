/*
 * Connects the email label, checkbox and clickable row layout of a ListContactsFilterAdapter row
 * to its ViewHolder, and clears the three fields when unbound.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ListContactsFilterAdapter$ViewHolder_ViewBinding<T extends ListContactsFilterAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ListContactsFilterAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each call fails at bind time if the id is missing from the inflated row, and names the field
    // in its error message.
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    target.cb = Utils.findRequiredViewAsType(source, R.id.cbEmail, "field 'cb'", CheckBox.class);
    target.llFilter = Utils.findRequiredViewAsType(source, R.id.llFilter, "field 'llFilter'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtEmail = null;
    target.cb = null;
    target.llFilter = null;

    this.target = null;
  }
}
