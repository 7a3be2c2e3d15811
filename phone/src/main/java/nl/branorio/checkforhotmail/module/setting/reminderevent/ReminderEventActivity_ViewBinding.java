/*
 * Attaches ReminderEventActivity's toolbar, two label TextViews and two row LinearLayouts from
 * source, and sends clicks on both rows to target.onClick, which tells them apart by view id. Each
 * row view is also kept in its own field (view2131820902, view2131820905) so unbind can reach it
 * again. unbind runs the base unbind, nulls the target's fields, and then removes both listeners
 * and drops the kept views.
 */
package nl.branorio.checkforhotmail.module.setting.reminderevent;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class ReminderEventActivity_ViewBinding<T extends ReminderEventActivity> extends BaseActivity_ViewBinding<T> {
    private View view2131820902;
    private View view2131820905;

    public ReminderEventActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.txtDefaultRemindCreate = Utils.findRequiredViewAsType(source, R.id.txtDefaultRemindCreate, "field 'txtDefaultRemindCreate'", TextView.class);
        // The row is first kept as a plain View for the listener, then cast to LinearLayout for
        // the target field; both steps throw if the view is missing or of the wrong type.
        view2131820902 = Utils.findRequiredView(source, R.id.btnDefaultRemindCreate, "field 'btnDefaultRemindCreate' and method 'onClick'");
        target.btnDefaultRemindCreate = Utils.castView(view2131820902, R.id.btnDefaultRemindCreate, "field 'btnDefaultRemindCreate'", LinearLayout.class);
        // DebouncingOnClickListener ignores a click that comes too soon after one it just handled,
        // so a quick double tap does not ask the presenter twice.
        view2131820902.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.txtDefaultRemindAllDay = Utils.findRequiredViewAsType(source, R.id.txtDefaultRemindAllDay, "field 'txtDefaultRemindAllDay'", TextView.class);
        view2131820905 = Utils.findRequiredView(source, R.id.btnDefaultRemindAllDay, "field 'btnDefaultRemindAllDay' and method 'onClick'");
        target.btnDefaultRemindAllDay = Utils.castView(view2131820905, R.id.btnDefaultRemindAllDay, "field 'btnDefaultRemindAllDay'", LinearLayout.class);
        view2131820905.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.toolbar = null;
        target.txtDefaultRemindCreate = null;
        target.btnDefaultRemindCreate = null;
        target.txtDefaultRemindAllDay = null;
        target.btnDefaultRemindAllDay = null;

        // Removing the listener drops the listener's reference to target, so the row view no
        // longer points back at the activity.
        view2131820902.setOnClickListener(null);
        view2131820902 = null;
        view2131820905.setOnClickListener(null);
        view2131820905 = null;
    }
}
