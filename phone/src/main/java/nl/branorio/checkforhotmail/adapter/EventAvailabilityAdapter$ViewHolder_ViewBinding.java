/*
 * Fills the event row holder's time text, colour image and subject text fields from the inflated
 * row, looking each up by id and expected view type. The holder stays in target until unbind nulls
 * the three fields and then the reference itself. Each lookup fails at bind time if its id is
 * missing from the layout or has another view type.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class EventAvailabilityAdapter$ViewHolder_ViewBinding<T extends EventAvailabilityAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public EventAvailabilityAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtEventTime = Utils.findRequiredViewAsType(source, R.id.txtEventTime, "field 'txtEventTime'", TextView.class);
    target.imgAccountColor = Utils.findRequiredViewAsType(source, R.id.imgAccountColor, "field 'imgAccountColor'", ImageView.class);
    target.txtEventSubject = Utils.findRequiredViewAsType(source, R.id.txtEventSubject, "field 'txtEventSubject'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtEventTime = null;
    target.imgAccountColor = null;
    target.txtEventSubject = null;

    this.target = null;
  }
}
