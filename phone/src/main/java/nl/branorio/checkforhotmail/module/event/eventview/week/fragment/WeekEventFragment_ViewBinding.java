/*
 * Binds and clears the fragment's pager view. The constructor finds R.id.pager in the given root
 * view as an AmosViewPager and stores it in the target's field, and unbind drops both references.
 */
package nl.branorio.checkforhotmail.module.event.eventview.week.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.element.AmosViewPager;

public class WeekEventFragment_ViewBinding<T extends WeekEventFragment> implements Unbinder {
  protected T target;

  public WeekEventFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", AmosViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;

    this.target = null;
  }
}
