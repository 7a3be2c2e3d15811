/*
 * Connects the contact suggestion row's name view (text1) and email view (text2) to the holder
 * fields. unbind nulls both fields and the holder reference, and throws if it has already run.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class FilteredContactAdapter$ViewHolder_ViewBinding<T extends FilteredContactAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public FilteredContactAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtName = Utils.findRequiredViewAsType(source, R.id.text1, "field 'txtName'", TextView.class);
    // The fully qualified R here is the same class as the imported R, so both ids resolve from one
    // resource table.
    target.txtEmail = Utils.findRequiredViewAsType(source, com.alphamailapps.connectmailforoutlook.R.id.text2, "field 'txtEmail'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtName = null;
    target.txtEmail = null;

    this.target = null;
  }
}
