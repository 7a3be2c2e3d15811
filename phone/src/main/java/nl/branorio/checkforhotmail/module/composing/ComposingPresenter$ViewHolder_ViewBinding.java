/*
 * Binds three child views of an item layout (two text views and one image view) to the holder's
 * public fields in the constructor, and unbind releases them. Each lookup is required, so a layout
 * that lacks any of the ids fails at construction, and the error names the field.
 */
package nl.branorio.checkforhotmail.module.composing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ComposingPresenter$ViewHolder_ViewBinding<T extends ComposingPresenter.ViewHolder> implements Unbinder {
  /**
   * Kept until unbind, which nulls it and uses that null to detect a repeated call.
   */
  protected T target;

  public ComposingPresenter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.option = Utils.findRequiredViewAsType(source, R.id.option, "field 'option'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.radio = Utils.findRequiredViewAsType(source, com.alphamailapps.connectmailforoutlook.R.id.radio, "field 'radio'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws. The first clears the three view fields and the target, so no views
    // are held after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.option = null;
    target.size = null;
    target.radio = null;

    this.target = null;
  }
}
