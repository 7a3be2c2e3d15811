/*
 * Looks up the day page's views in the inflated layout by resource id and stores them in
 * DayFragment's fields, then clears those fields again on unbind. All lookups happen in the
 * constructor, so a missing id or a view of the wrong class fails there rather than on first use.
 * Each instance can be unbound once, because unbind nulls its own target and a second call throws.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.viewpager;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class DayFragment_ViewBinding<T extends DayFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, and that is what marks this
   * binding as spent.
   */
  protected T target;

  public DayFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScroll_event, "field 'nestedScrollView'", NestedScrollView.class);
    target.llTime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'llTime'", LinearLayout.class);
    target.llBgLine = Utils.findRequiredViewAsType(source, R.id.ll_bg_line, "field 'llBgLine'", LinearLayout.class);
    target.clEventView = Utils.findRequiredViewAsType(source, R.id.cl_event_view, "field 'clEventView'", RelativeLayout.class);
    target.llEventAllDay = Utils.findRequiredViewAsType(source, R.id.ll_event_all_day, "field 'llEventAllDay'", LinearLayout.class);
    target.llParentAllDay = Utils.findRequiredViewAsType(source, R.id.ll_parent_all_day, "field 'llParentAllDay'", LinearLayout.class);
    // The two "more events" containers are bound as plain View with no class check, unlike the
    // rest, so any view class under these ids is accepted.
    target.moreEventLayoutTop = Utils.findRequiredView(source, R.id.moreEventLayoutTop, "field 'moreEventLayoutTop'");
    target.txtMoreEventTop = Utils.findRequiredViewAsType(source, R.id.txtMoreEventTop, "field 'txtMoreEventTop'", TextView.class);
    target.moreEventLayoutBottom = Utils.findRequiredView(source, R.id.moreEventLayoutBottom, "field 'moreEventLayoutBottom'");
    target.txtMoreEventBottom = Utils.findRequiredViewAsType(source, R.id.txtMoreEventBottom, "field 'txtMoreEventBottom'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nestedScrollView = null;
    target.llTime = null;
    target.llBgLine = null;
    target.clEventView = null;
    target.llEventAllDay = null;
    target.llParentAllDay = null;
    target.moreEventLayoutTop = null;
    target.txtMoreEventTop = null;
    target.moreEventLayoutBottom = null;
    target.txtMoreEventBottom = null;

    this.target = null;
  }
}
