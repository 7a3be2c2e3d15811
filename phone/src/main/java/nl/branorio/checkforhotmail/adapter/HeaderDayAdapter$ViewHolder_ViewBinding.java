/*
 * Connects the day name, day of month and parent layout of a HeaderDayAdapter row to its
 * ViewHolder, and releases them through butterknife's Unbinder. The constructor looks each view up
 * by id, and unbind clears the same three fields.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class HeaderDayAdapter$ViewHolder_ViewBinding<T extends HeaderDayAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public HeaderDayAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvNameDay = Utils.findRequiredViewAsType(source, R.id.tv_name_day, "field 'tvNameDay'", TextView.class);
    target.tvDayOfMonth = Utils.findRequiredViewAsType(source, R.id.tv_day_of_month, "field 'tvDayOfMonth'", TextView.class);
    target.parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'parent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNameDay = null;
    target.tvDayOfMonth = null;
    target.parent = null;

    this.target = null;
  }
}
