/*
 * Connects a MailFolderAdapter row to its ViewHolder. It looks up the name label, the radio button
 * and the separator, and routes clicks on the ll_view container to the holder's OnClick. unbind
 * clears those fields, detaches the click listener, and throws if it is called twice.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class MailFolderAdapter$ViewHolder_ViewBinding<T extends MailFolderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listener it set, since the container is not a field of the
   * holder.
   */
  private View clickView;

  public MailFolderAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.cbSelectFolder = Utils.findRequiredViewAsType(source, R.id.cb_select_folder, "field 'cbSelectFolder'", RadioButton.class);
    target.viSeparator = Utils.findRequiredView(source, R.id.vi_separator, "field 'viSeparator'");
    clickView = Utils.findRequiredView(source, R.id.ll_view, "method 'OnClick'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession before passing one on
    // to OnClick.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.cbSelectFolder = null;
    target.viSeparator = null;

    clickView.setOnClickListener(null);
    clickView = null;

    this.target = null;
  }
}
