/*
 * Binds a SwitchSubFeedbackAdapter.ViewHolder to an inflated row by finding its icon and text
 * views by id. unbind clears both fields and the target, and throws if called twice.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class SwitchSubFeedbackAdapter$ViewHolder_ViewBinding<T extends SwitchSubFeedbackAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SwitchSubFeedbackAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Fails with an error naming the field if the layout lacks this id or the view is not an
    // ImageView.
    target.iconSubFeedback = Utils.findRequiredViewAsType(source, R.id.iconSubFeedback, "field 'iconSubFeedback'", ImageView.class);
    target.txtSubFeedback = Utils.findRequiredViewAsType(source, R.id.txtSubFeedback, "field 'txtSubFeedback'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconSubFeedback = null;
    target.txtSubFeedback = null;

    this.target = null;
  }
}
