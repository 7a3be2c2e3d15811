/*
 * Fills the four view fields of a CalendarSelectorHolder from its row and clears them again in
 * unbind(). No click handlers are bound here, because that holder attaches its own checked-change
 * listeners in bind(). Calling unbind() a second time throws, since the first call nulls target.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class CalendarSelectorAdapter$CalendarSelectorHolder_ViewBinding<T extends CalendarSelectorAdapter.CalendarSelectorHolder> implements Unbinder {
  protected T target;

  public CalendarSelectorAdapter$CalendarSelectorHolder_ViewBinding(T target, View source) {
    this.target = target;

    // R here is the app R, as imported above, while the other ids are qualified with the
    // app's R. A missing or mistyped view throws.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    // The field named checkbox binds to id checkButton, the same id its @BindView uses.
    target.checkbox = Utils.findRequiredViewAsType(source, com.alphamailapps.connectmailforoutlook.R.id.checkButton, "field 'checkbox'", CheckBox.class);
    target.rbButton = Utils.findRequiredViewAsType(source, com.alphamailapps.connectmailforoutlook.R.id.rbButton, "field 'rbButton'", RadioButton.class);
    // imageColor is required even though bind() may hide it, because hiding only changes its
    // visibility.
    target.imageColor = Utils.findRequiredViewAsType(source, com.alphamailapps.connectmailforoutlook.R.id.imgColor, "field 'imageColor'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled below, which is how a repeat call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.checkbox = null;
    target.rbButton = null;
    target.imageColor = null;

    this.target = null;
  }
}
