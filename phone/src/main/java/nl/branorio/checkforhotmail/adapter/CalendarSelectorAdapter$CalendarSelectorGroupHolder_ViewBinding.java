/*
 * Connects a CalendarSelectorGroupHolder to its row by filling line, text and imgArrow from the
 * source view. It also makes a click on rootView call toggle(). unbind() clears those fields and
 * the listener and may run only once; a second call throws.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class CalendarSelectorAdapter$CalendarSelectorGroupHolder_ViewBinding<T extends CalendarSelectorAdapter.CalendarSelectorGroupHolder> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind() can remove the listener set on it.
   */
  private View rootView;

  public CalendarSelectorAdapter$CalendarSelectorGroupHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    // The fully qualified id names the same R class that is imported here.
    target.text = Utils.findRequiredViewAsType(source, com.alphamailapps.connectmailforoutlook.R.id.text, "field 'text'", TextView.class);
    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.imgArrow, "field 'imgArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rootView, "method 'toggle'");
    rootView = view;
    // Clicks pass through a debouncing listener to toggle(), which expands or collapses the
    // group's children.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggle();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.line = null;
    target.text = null;
    target.imgArrow = null;

    // Clearing the listener releases the anonymous class's hold on target.
    rootView.setOnClickListener(null);
    rootView = null;

    this.target = null;
  }
}
