/*
 * Links the week fragment's annotated view fields to the views in its inflated layout, and clears
 * them again. The constructor looks up every id in the source view and fails if any one is missing
 * or of the wrong type. unbind sets every field back to null, which is why the fragment
 * null-checks nestedScrollView in calls posted for later. The same view ids appear in both places,
 * so a field added to the fragment has to be added to both the constructor and unbind.
 */
package nl.branorio.checkforhotmail.module.event.eventview.week.viewpager;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

/**
 * Holds the fragment until unbind; a null target means the bindings are already cleared.
 */
public class WeekFragment_ViewBinding<T extends WeekFragment> implements Unbinder {
    protected T target;

    /**
     * moreEventLayoutTop and moreEventLayoutBottom are plain views, found without a type check;
     * the rest are cast to the declared field types.
     */
    public WeekFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.rvHeaderDay = Utils.findRequiredViewAsType(source, R.id.rv_day_view_header, "field 'rvHeaderDay'", LinearLayout.class);
        target.llBgLineHorizontal = Utils.findRequiredViewAsType(source, R.id.ll_bg_line_horizontal, "field 'llBgLineHorizontal'", LinearLayout.class);
        target.llBgLineVertical = Utils.findRequiredViewAsType(source, R.id.ll_bg_line_vertical, "field 'llBgLineVertical'", LinearLayout.class);
        target.llTime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'llTime'", LinearLayout.class);
        target.clEventView = Utils.findRequiredViewAsType(source, R.id.cl_event_view, "field 'clEventView'", RelativeLayout.class);
        target.rlEventOverDay = Utils.findRequiredViewAsType(source, R.id.rl_event_over_day, "field 'rlEventOverDay'", RelativeLayout.class);
        target.llParentAllDay = Utils.findRequiredViewAsType(source, R.id.ll_parent_all_day, "field 'llParentAllDay'", LinearLayout.class);
        target.rlBgAllDay = Utils.findRequiredViewAsType(source, R.id.rl_bg_all_day, "field 'rlBgAllDay'", RelativeLayout.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScroll_event, "field 'nestedScrollView'", NestedScrollView.class);
        target.moreEventLayoutTop = Utils.findRequiredView(source, R.id.moreEventLayoutTop, "field 'moreEventLayoutTop'");
        target.txtMoreEventTop = Utils.findRequiredViewAsType(source, R.id.txtMoreEventTop, "field 'txtMoreEventTop'", TextView.class);
        target.moreEventLayoutBottom = Utils.findRequiredView(source, R.id.moreEventLayoutBottom, "field 'moreEventLayoutBottom'");
        target.txtMoreEventBottom = Utils.findRequiredViewAsType(source, R.id.txtMoreEventBottom, "field 'txtMoreEventBottom'", TextView.class);
    }

    /**
     * A second call throws, because target has been set to null at the end of the first call.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rvHeaderDay = null;
        target.llBgLineHorizontal = null;
        target.llBgLineVertical = null;
        target.llTime = null;
        target.clEventView = null;
        target.rlEventOverDay = null;
        target.llParentAllDay = null;
        target.rlBgAllDay = null;
        target.nestedScrollView = null;
        target.moreEventLayoutTop = null;
        target.txtMoreEventTop = null;
        target.moreEventLayoutBottom = null;
        target.txtMoreEventBottom = null;

        this.target = null;
    }
}
