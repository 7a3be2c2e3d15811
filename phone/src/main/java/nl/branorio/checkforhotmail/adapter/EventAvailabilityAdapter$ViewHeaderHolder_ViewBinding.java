/*
 * Looks up the header row's date text view by id and stores it in the holder's tvDate field.
 * unbind clears that field and the stored holder so the row view is no longer reachable through
 * this object.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class EventAvailabilityAdapter$ViewHeaderHolder_ViewBinding<T extends EventAvailabilityAdapter.ViewHeaderHolder> implements Unbinder {
  protected T target;

  public EventAvailabilityAdapter$ViewHeaderHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'tvDate'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call fails here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDate = null;

    this.target = null;
  }
}
