/*
 * Binds a SwipeActionsAdapter.ViewHolder to its row. The constructor finds four views in the
 * source view by id and stores them in the holder's fields. unbind clears those fields and the
 * stored target.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class SwipeActionsAdapter$ViewHolder_ViewBinding<T extends SwipeActionsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SwipeActionsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.iconSwipe = Utils.findRequiredViewAsType(source, R.id.iconSwipe, "field 'iconSwipe'", ImageView.class);
    target.txtTitleSwipe = Utils.findRequiredViewAsType(source, R.id.txtTitleSwipe, "field 'txtTitleSwipe'", TextView.class);
    // The field name differs from the layout id it is read from (cbSwipe). The quoted text only
    // appears in the error raised when the view is missing or has another type.
    target.cbSelectSwipe = Utils.findRequiredViewAsType(source, R.id.cbSwipe, "field 'cbSelectSwipe'", ImageView.class);
    target.itemSwipe = Utils.findRequiredViewAsType(source, R.id.itemSwipe, "field 'itemSwipe'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconSwipe = null;
    target.txtTitleSwipe = null;
    target.cbSelectSwipe = null;
    target.itemSwipe = null;

    this.target = null;
  }
}
