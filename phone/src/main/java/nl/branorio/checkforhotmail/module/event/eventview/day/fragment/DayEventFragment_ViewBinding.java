/*
 * Looks up DayEventFragment's header RecyclerView and pager by id with Butter Knife's
 * required-view lookups, which fail on a missing view or a view of the wrong type. unbind nulls
 * both fields and the target.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.element.AmosViewPager;

public class DayEventFragment_ViewBinding<T extends DayEventFragment> implements Unbinder {
    protected T target;

    public DayEventFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.rvHeaderDay = Utils.findRequiredViewAsType(source, R.id.rv_day_view_header, "field 'rvHeaderDay'", RecyclerView.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", AmosViewPager.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            // A second unbind throws, because the first call already cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.rvHeaderDay = null;
        target.pager = null;

        this.target = null;
    }
}
