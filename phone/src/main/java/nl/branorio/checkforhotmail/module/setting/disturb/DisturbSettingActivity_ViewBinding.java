/*
 * Connects the layout to DisturbSettingActivity by finding each required view by id and storing it
 * in the activity's fields. It also routes the checkbox change and the two button clicks to the
 * activity's handler methods. The three views with listeners are kept here, so unbind can detach
 * those listeners and drop every view reference it set.
 */
package nl.branorio.checkforhotmail.module.setting.disturb;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class DisturbSettingActivity_ViewBinding<T extends DisturbSettingActivity> extends BaseActivity_ViewBinding<T> {
    private View viewDontDisturb;
    private View viewDisturbFrom;
    private View viewDisturbTo;

    public DisturbSettingActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // findRequiredViewAsType fails with an error naming the field if the id is missing or the
        // view has another type.
        target.txtDisturbFrom = Utils.findRequiredViewAsType(source, R.id.txtDisturbFrom, "field 'txtDisturbFrom'", TextView.class);
        target.txtDisturbTo = Utils.findRequiredViewAsType(source, R.id.txtDisturbTo, "field 'txtDisturbTo'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        View view;
        // The checkbox is looked up once and used both as a field and as the listener source, so
        // it is kept in viewDontDisturb for unbind.
        view = Utils.findRequiredView(source, R.id.cbDontDisturb, "field 'cbDontDisturb' and method 'onCheckChangedDisturb'");
        target.cbDontDisturb = Utils.castView(view, R.id.cbDontDisturb, "field 'cbDontDisturb'", CheckBox.class);
        viewDontDisturb = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.onCheckChangedDisturb(button, checked);
            }
        });
        target.sectionQuietTime = Utils.findRequiredViewAsType(source, R.id.sectionQuietTime, "field 'sectionQuietTime'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btnDisturbFrom, "method 'onClickFrom'");
        viewDisturbFrom = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a fast double
        // tap calls onClickFrom once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickFrom();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDisturbTo, "method 'onClickTo'");
        viewDisturbTo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickTo();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies target to a local before super.unbind() runs, then clears the fields through that
        // copy.
        T target = this.target;
        super.unbind();

        target.txtDisturbFrom = null;
        target.txtDisturbTo = null;
        target.toolbar = null;
        target.cbDontDisturb = null;
        target.sectionQuietTime = null;

        ((CompoundButton) viewDontDisturb).setOnCheckedChangeListener(null);
        viewDontDisturb = null;
        viewDisturbFrom.setOnClickListener(null);
        viewDisturbFrom = null;
        viewDisturbTo.setOnClickListener(null);
        viewDisturbTo = null;
    }
}
