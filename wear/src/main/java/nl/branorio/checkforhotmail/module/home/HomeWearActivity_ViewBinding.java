/*
 * Wires the home screen's two menu views to their click handlers on the target activity, and
 * removes those listeners again on unbind.
 */
package nl.branorio.checkforhotmail.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

public class HomeWearActivity_ViewBinding<T extends HomeWearActivity> implements Unbinder {
  protected T target;

  private View view2131820723;

  private View view2131820725;

  @UiThread
  public HomeWearActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the view is absent; the string names the bound method in that
    // error.
    view = Utils.findRequiredView(source, R.id.ll_mails, "method 'onClickMailsMenu'");
    // Kept so that unbind can detach the listener later.
    view2131820723 = view;
    // DebouncingOnClickListener filters repeated clicks before forwarding one to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMailsMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_events, "method 'onClickEventsMenu'");
    view2131820725 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEventsMenu(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131820723.setOnClickListener(null);
    view2131820723 = null;
    view2131820725.setOnClickListener(null);
    view2131820725 = null;

    target = null;
  }
}
