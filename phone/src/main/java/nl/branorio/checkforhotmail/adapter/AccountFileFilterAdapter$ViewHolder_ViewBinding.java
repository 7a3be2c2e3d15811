/*
 * Binds the views of one AccountFileFilterAdapter row to the holder's fields and routes clicks on
 * ll_expand to expand(). unbind() undoes both. The constructor fills eight fields from the row's
 * source view and also finds a ninth view that only carries the click listener. unbind() may run
 * once; the second call finds target null and throws.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class AccountFileFilterAdapter$ViewHolder_ViewBinding<T extends AccountFileFilterAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept here because the holder has no field for ll_expand, and unbind() needs it to detach the
   * listener.
   */
  private View expandView;

  public AccountFileFilterAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source, so the row layout must contain every id
    // below. The AsType variants also cast to the named widget class.
    target.ivAccountColor = Utils.findRequiredViewAsType(source, R.id.iv_account_color, "field 'ivAccountColor'", ImageView.class);
    target.tvAccountEmail = Utils.findRequiredViewAsType(source, R.id.tv_account_email, "field 'tvAccountEmail'", TextView.class);
    target.ivExpand = Utils.findRequiredViewAsType(source, R.id.iv_expand, "field 'ivExpand'", ImageView.class);
    target.llExpandView = Utils.findRequiredView(source, R.id.ll_expand_view, "field 'llExpandView'");
    target.llAttachemnt = Utils.findRequiredView(source, R.id.ll_attachment, "field 'llAttachemnt'");
    target.llOnedrive = Utils.findRequiredView(source, R.id.ll_onedrive, "field 'llOnedrive'");
    target.cbAttachment = Utils.findRequiredViewAsType(source, R.id.cb_attachment, "field 'cbAttachment'", CheckBox.class);
    target.cbOnedrive = Utils.findRequiredViewAsType(source, R.id.cb_onedrive, "field 'cbOnedrive'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ll_expand, "method 'expand'");
    expandView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession before
    // forwarding to expand().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expand();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind() nulls this.target, so this check rejects a repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAccountColor = null;
    target.tvAccountEmail = null;
    target.ivExpand = null;
    target.llExpandView = null;
    target.llAttachemnt = null;
    target.llOnedrive = null;
    target.cbAttachment = null;
    target.cbOnedrive = null;

    // Removing the listener drops the anonymous class's reference to target, so the row view no
    // longer holds the holder.
    expandView.setOnClickListener(null);
    expandView = null;

    this.target = null;
  }
}
