/*
 * Binds the list screen's RecyclerView, empty-state layout and progress overlay into
 * ListEventFragment and clears them in unbind. A missing or wrongly typed view fails in the
 * constructor, and calling unbind a second time throws.
 */
package nl.branorio.checkforhotmail.module.event.eventview.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ListEventFragment_ViewBinding<T extends ListEventFragment> implements Unbinder {
  protected T target;

  public ListEventFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rvEvent = Utils.findRequiredViewAsType(source, R.id.rv_event, "field 'rvEvent'", RecyclerView.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvEvent = null;
    target.rlEmpty = null;
    target.progressBarLayout = null;

    this.target = null;
  }
}
