/*
 * Attaches a ListSnoozeAdapter.ViewHolder to its row view by filling its ivChoose image and
 * tvContent text fields and sending clicks on the text to actionChooseItem. Only the text view
 * gets a listener, so only tvContentView is kept for unbind. unbind nulls both fields, detaches
 * the listener and refuses a second call.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

public class ListSnoozeAdapter$ViewHolder_ViewBinding<T extends ListSnoozeAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View tvContentView;

  @UiThread
  public ListSnoozeAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both views are required: a missing id makes the lookup throw rather than leave the field
    // null.
    target.ivChoose = Utils.findRequiredViewAsType(source, R.id.iv_choose, "field 'ivChoose'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_content, "field 'tvContent' and method 'actionChooseItem'");
    target.tvContent = Utils.castView(view, R.id.tv_content, "field 'tvContent'", TextView.class);
    tvContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionChooseItem();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivChoose = null;
    target.tvContent = null;

    tvContentView.setOnClickListener(null);
    tvContentView = null;

    this.target = null;
  }
}
