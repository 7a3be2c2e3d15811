/*
 * Binds the file row's icon, name, size and date views to the holder and routes clicks on the
 * ll_view container to the holder's OnClick through a debouncing listener. unbind clears the view
 * fields, detaches that listener and drops the holder, and throws if it is called a second time.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class FileAdapter$ViewHolder_ViewBinding<T extends FileAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener it installed.
   */
  private View clickView;

  public FileAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivFile = Utils.findRequiredViewAsType(source, R.id.iv_file, "field 'ivFile'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    clickView = Utils.findRequiredView(source, R.id.ll_view, "method 'OnClick'");
    // The debouncing listener ignores further clicks on debounced views until the current click
    // has been handled and clicks are enabled again.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivFile = null;
    target.tvName = null;
    target.tvSize = null;
    target.tvDate = null;

    // Detaching the listener stops the anonymous class, which captures target, from keeping the
    // holder reachable through the view.
    clickView.setOnClickListener(null);
    clickView = null;

    this.target = null;
  }
}
