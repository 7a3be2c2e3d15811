/*
 * Links ListMailActivity's list, empty-state view, header views and status text to its layout. It
 * also routes taps on the account icon to onChangeAccount. The constructor resolves every required
 * id, and unbind clears each field and the one listener. A second unbind throws.
 */
package nl.branorio.checkforhotmail.module.email.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

/**
 * Binds the @BindView fields and @OnClick methods of ListMailActivity, in the form ButterKnife generates.
 */
public class ListMailActivity_ViewBinding<T extends ListMailActivity> implements Unbinder {
  protected T target;

  private View listAccView;

  @UiThread
  public ListMailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
    target.rlEmpty = Utils.findRequiredView(source, R.id.rl_empty, "field 'rlEmpty'");
    // iv_list_acc is both a field and the click target, so one lookup serves the field and the
    // listener.
    view = Utils.findRequiredView(source, R.id.iv_list_acc, "field 'ivListAcc' and method 'onChangeAccount'");
    target.ivListAcc = view;
    listAccView = view;
    // The debouncing listener drops a tap that follows another too closely, so one double tap
    // changes account once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeAccount(p0);
      }
    });
    // These views are bound after the listener is set up.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvData = null;
    target.rlEmpty = null;
    target.ivListAcc = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.tvStatus = null;

    // listAccView keeps the icon reachable here so its listener can be removed even after
    // target.ivListAcc is nulled.
    listAccView.setOnClickListener(null);
    listAccView = null;

    this.target = null;
  }
}
