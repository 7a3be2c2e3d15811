/*
 * Connects a ViewAllFilesAdapter.FolderViewHolder to its row by finding the name text view. unbind
 * clears it and the target, and throws if repeated.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ViewAllFilesAdapter$FolderViewHolder_ViewBinding<T extends ViewAllFilesAdapter.FolderViewHolder> implements Unbinder {
  protected T target;

  public ViewAllFilesAdapter$FolderViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws rather than being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtName = null;

    this.target = null;
  }
}
