/*
 * Connects a ListChooseAccountAdapter.ViewHolder to its row view. The constructor looks up the
 * tv_content view, stores it in the holder's tvContent field and routes its clicks to
 * actionChooseItem, while unbind undoes both steps. The constructor must run first, and unbind may
 * run only once.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

public class ListChooseAccountAdapter$ViewHolder_ViewBinding<T extends ListChooseAccountAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View tvContentView;

  @UiThread
  public ListChooseAccountAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_content, "field 'tvContent' and method 'actionChooseItem'");
    target.tvContent = Utils.castView(view, R.id.tv_content, "field 'tvContent'", TextView.class);
    tvContentView = view;
    // The debouncing listener drops a click that arrives right after another, so one tap calls
    // actionChooseItem once.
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

    target.tvContent = null;

    tvContentView.setOnClickListener(null);
    tvContentView = null;

    this.target = null;
  }
}
