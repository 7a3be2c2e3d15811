/*
 * Binds the event time dialog's tabs, selector bars, four wheel pickers, event list, empty text
 * and progress bar into its fields by view id. It also wires the cancel, OK, start-tab and end-tab
 * clicks to the dialog's handlers. Each lookup is a required one, so the dialog layout must
 * contain all eleven views and all four clickable ids. unbind clears every field and listener and
 * throws if it is called twice.
 */
package nl.branorio.checkforhotmail.module.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alphamailapps.connectmailforoutlook.R;

public class PopupChangeTimeEvent_ViewBinding<T extends PopupChangeTimeEvent> implements Unbinder {
    protected T target;

    /**
     * These clickable views are kept only so that unbind can detach their listeners.
     */
    private View viewCancel;
    private View viewOk;
    private View viewChooseStart;
    private View viewChooseEnd;

    public PopupChangeTimeEvent_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
        target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
        // The selector bars are bound as plain View with no cast, since the dialog only toggles
        // their visibility.
        target.viSelectorStart = Utils.findRequiredView(source, R.id.vi_selector_start, "field 'viSelectorStart'");
        target.viSelectorEnd = Utils.findRequiredView(source, R.id.vi_selector_end, "field 'viSelectorEnd'");
        target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", WheelPicker.class);
        target.hourPicker = Utils.findRequiredViewAsType(source, R.id.hour_picker, "field 'hourPicker'", WheelPicker.class);
        target.minutePicker = Utils.findRequiredViewAsType(source, R.id.minute_picker, "field 'minutePicker'", WheelPicker.class);
        target.aPicker = Utils.findRequiredViewAsType(source, R.id.a_picker, "field 'aPicker'", WheelPicker.class);
        target.rvEvent = Utils.findRequiredViewAsType(source, R.id.rv_event, "field 'rvEvent'", RecyclerView.class);
        target.emptyEvent = Utils.findRequiredViewAsType(source, R.id.empty_event, "field 'emptyEvent'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        // The debouncing listener drops a further click that arrives before the current one has
        // been handled, so rapid taps on OK or cancel reach the dialog once.
        view = Utils.findRequiredView(source, R.id.bt_cancel, "method 'onCancel'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_choose_start, "method 'onClickChooseStart'");
        viewChooseStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickChooseStart();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_choose_end, "method 'onClickChooseEnd'");
        viewChooseEnd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // onClickChooseEnd is public while the other three handlers have package access;
                // being in the same package, this binding can call all four.
                target.onClickChooseEnd();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvStart = null;
        target.tvEnd = null;
        target.viSelectorStart = null;
        target.viSelectorEnd = null;
        target.datePicker = null;
        target.hourPicker = null;
        target.minutePicker = null;
        target.aPicker = null;
        target.rvEvent = null;
        target.emptyEvent = null;
        target.progressBar = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // callbacks into the dialog.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
        viewChooseStart.setOnClickListener(null);
        viewChooseStart = null;
        viewChooseEnd.setOnClickListener(null);
        viewChooseEnd = null;

        this.target = null;
    }
}
