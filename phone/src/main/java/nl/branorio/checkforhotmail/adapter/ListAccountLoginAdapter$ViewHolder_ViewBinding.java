/*
 * Connects the avatar, name and email views of a ListAccountLoginAdapter row to its ViewHolder,
 * and clears them on unbind, as a butterknife Unbinder.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ListAccountLoginAdapter$ViewHolder_ViewBinding<T extends ListAccountLoginAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ListAccountLoginAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup takes the id, a field description used in the error message when the view is
    // missing, and the class the view is cast to; the avatar is cast to TextView.
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.imgAvatar, "field 'imgAvatar'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgAvatar = null;
    target.txtName = null;
    target.txtEmail = null;

    this.target = null;
  }
}
