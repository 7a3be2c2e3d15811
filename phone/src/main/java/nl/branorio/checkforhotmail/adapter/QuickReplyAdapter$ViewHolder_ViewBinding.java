/*
 * Wires a quick-reply row. The content text view goes into the holder's field. Both the delete
 * icon and the row container send their clicks to the holder's action method. The two clicked
 * views are kept in fields so that unbind can remove their listeners before it drops the
 * references and the target.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class QuickReplyAdapter$ViewHolder_ViewBinding<T extends QuickReplyAdapter.ViewHolder>
    implements Unbinder {
  protected T target;

  private View viewIvDelete;

  private View viewLlView;

  public QuickReplyAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'action'");
    viewIvDelete = view;
    // Butter Knife's debouncing listener drops a repeat click that arrives before the next frame,
    // so a quick double tap calls action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.action(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_view, "method 'action'");
    viewLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.action(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvContent = null;

    // These views are not holder fields, so only these private references let their listeners be
    // detached.
    viewIvDelete.setOnClickListener(null);
    viewIvDelete = null;
    viewLlView.setOnClickListener(null);
    viewLlView = null;

    this.target = null;
  }
}
