/*
 * Binds the email text, selection radio button and color indicator of a ConfigWidgetEmailAdapter
 * row to its holder, and clears those fields in unbind(). No clicks are bound here. unbind()
 * throws if it runs after an earlier unbind.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ConfigWidgetEmailAdapter$ViewHolder_ViewBinding<T extends ConfigWidgetEmailAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ConfigWidgetEmailAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source, so the row layout must contain
    // all three ids.
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'tvEmail'", TextView.class);
    target.rbSelectEmail = Utils.findRequiredViewAsType(source, R.id.rbEmail, "field 'rbSelectEmail'", RadioButton.class);
    target.accountIndicator = Utils.findRequiredViewAsType(source, R.id.accountIndicator, "field 'accountIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvEmail = null;
    target.rbSelectEmail = null;
    target.accountIndicator = null;

    this.target = null;
  }
}
