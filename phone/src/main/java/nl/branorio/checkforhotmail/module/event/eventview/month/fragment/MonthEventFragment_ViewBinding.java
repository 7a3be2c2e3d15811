/*
 * Binds the month screen's pager into MonthEventFragment.pager, failing in the constructor if it
 * is missing or not an AmosViewPager. unbind clears it and throws if called a second time.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.element.AmosViewPager;

public class MonthEventFragment_ViewBinding<T extends MonthEventFragment> implements Unbinder {
  protected T target;

  public MonthEventFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", AmosViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;

    this.target = null;
  }
}
