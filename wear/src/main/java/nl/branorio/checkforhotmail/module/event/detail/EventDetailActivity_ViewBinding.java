/*
 * Binds the event detail views for EventDetailActivity with ButterKnife. The constructor looks up
 * each required view in source and writes it into the activity's package-visible fields, then
 * wires the open-on-phone control to the activity's action method. unbind clears those fields and
 * the click listener, after which the binding cannot be used again.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

public class EventDetailActivity_ViewBinding<T extends EventDetailActivity> implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * Kept only so unbind can remove the click listener it set.
     */
    private View llOpenPhone;

    @UiThread
    public EventDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or of the wrong type, using the given
        // description in the message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
        target.tvDateFrom = Utils.findRequiredViewAsType(source, R.id.tv_date_from, "field 'tvDateFrom'", TextView.class);
        target.tvTimeFrom = Utils.findRequiredViewAsType(source, R.id.tv_time_from, "field 'tvTimeFrom'", TextView.class);
        target.tvDateTo = Utils.findRequiredViewAsType(source, R.id.tv_date_to, "field 'tvDateTo'", TextView.class);
        target.tvTimeTo = Utils.findRequiredViewAsType(source, R.id.tv_time_to, "field 'tvTimeTo'", TextView.class);
        // The section containers are bound as plain View since only their visibility and layout
        // params are changed.
        target.rlLocationSection = Utils.findRequiredView(source, R.id.rl_location_section, "field 'rlLocationSection'");
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
        target.llAttendees = Utils.findRequiredViewAsType(source, R.id.ll_attendees, "field 'llAttendees'", LinearLayout.class);
        target.tvReminder = Utils.findRequiredViewAsType(source, R.id.tv_reminder, "field 'tvReminder'", TextView.class);
        target.rlDescriptionSection = Utils.findRequiredView(source, R.id.rl_description_section, "field 'rlDescriptionSection'");
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.llAction = Utils.findRequiredView(source, R.id.ll_action, "field 'llAction'");
        view = Utils.findRequiredView(source, R.id.ll_open_phone, "method 'action'");
        llOpenPhone = view;
        // ButterKnife's debouncing listener drops a repeat click that arrives before the main
        // thread re-enables clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.action(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.tvSubTitle = null;
        target.tvDateFrom = null;
        target.tvTimeFrom = null;
        target.tvDateTo = null;
        target.tvTimeTo = null;
        target.rlLocationSection = null;
        target.tvLocation = null;
        target.llAttendees = null;
        target.tvReminder = null;
        target.rlDescriptionSection = null;
        target.tvDescription = null;
        target.llAction = null;

        // The listener is removed so the view no longer holds a reference to the activity through
        // the anonymous class.
        llOpenPhone.setOnClickListener(null);
        llOpenPhone = null;

        this.target = null;
    }
}
