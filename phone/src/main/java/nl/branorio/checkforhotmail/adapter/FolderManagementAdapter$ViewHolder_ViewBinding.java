/*
 * Binds the folder row's name view to the holder and wires clicks on ll_view to its OnClick
 * through a debouncing listener. That view is kept so unbind can detach the listener before
 * clearing the name field and the holder reference.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class FolderManagementAdapter$ViewHolder_ViewBinding<T extends FolderManagementAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View clickView;

  public FolderManagementAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // Only the click target is looked up here and not stored on the holder, which is why this
    // class must keep it itself.
    clickView = Utils.findRequiredView(source, R.id.ll_view, "method 'OnClick'");
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;

    clickView.setOnClickListener(null);
    clickView = null;

    this.target = null;
  }
}
