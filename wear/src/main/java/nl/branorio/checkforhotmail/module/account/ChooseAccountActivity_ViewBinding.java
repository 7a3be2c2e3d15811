/*
 * Links ChooseAccountActivity's fields to views in its layout and sends taps on Cancel and Choose
 * to onClickActionButton. The constructor looks up each view and fails if a required id is
 * missing, while unbind nulls every field and removes both click listeners. Both buttons share one
 * handler, which tells them apart by view id.
 */
package nl.branorio.checkforhotmail.module.account;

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
 * Binds the @BindView fields and @OnClick methods of ChooseAccountActivity, in the form ButterKnife generates.
 */
public class ChooseAccountActivity_ViewBinding<T extends ChooseAccountActivity> implements Unbinder {
  protected T target;

  private View cancelView;

  private View chooseView;

  /**
   * Every lookup is required: an id missing from the layout fails here rather than leaving a null
   * field.
   */
  @UiThread
  public ChooseAccountActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivListAcc = Utils.findRequiredView(source, R.id.iv_list_acc, "field 'ivListAcc'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
    target.llActionButton = Utils.findRequiredView(source, R.id.ll_action_bottom, "field 'llActionButton'");
    // cancelView and chooseView are kept only so unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickActionButton'");
    cancelView = view;
    // DebouncingOnClickListener drops a tap that comes right after another, so a double tap calls
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickActionButton(p0);
      }
    });
    // Choose goes to the same handler as Cancel, which branches on the view id.
    view = Utils.findRequiredView(source, R.id.tv_choose, "method 'onClickActionButton'");
    chooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickActionButton(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivListAcc = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.rvData = null;
    target.llActionButton = null;

    // Removing the listeners stops late taps from calling into the activity after unbind.
    cancelView.setOnClickListener(null);
    cancelView = null;
    chooseView.setOnClickListener(null);
    chooseView = null;

    this.target = null;
  }
}
