/*
 * Connects the confirmation layout's views to ConfirmActivity's fields and routes taps on its
 * choose and cancel views to onClickActionButton; unbind reverses this. The clicked views are kept
 * in fields so that unbind can detach their listeners after it clears the activity's references.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.confirm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

public class ConfirmActivity_ViewBinding<T extends ConfirmActivity> implements Unbinder {
    protected T target;

    private View chooseView;
    private View cancelView;

    @UiThread
    public ConfirmActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        // One lookup serves both the tvChoose field and its click handler, and the description
        // string names both in the error raised if the view is missing.
        View view = Utils.findRequiredView(source, R.id.tv_choose, "field 'tvChoose' and method 'onClickActionButton'");
        target.tvChoose = Utils.castView(view, R.id.tv_choose, "field 'tvChoose'", TextView.class);
        chooseView = view;
        // The debouncing listener drops a second tap that lands in the same frame as the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickActionButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickActionButton'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickActionButton(clickedView);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ConfirmActivity target = this.target;
        // A second unbind fails here, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvContent = null;
        target.tvChoose = null;

        chooseView.setOnClickListener(null);
        chooseView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;

        this.target = null;
    }
}
