/*
 * Connects the quick-reply layout's views to QuickReplyActivity's fields and sends taps on the
 * settings icon, cancel and choose views to onClickActionButton. The three clicked views are kept
 * in fields so that unbind can detach their listeners. unbind also nulls every bound field and
 * then the target, so it can run only once.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.reply;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

public class QuickReplyActivity_ViewBinding<T extends QuickReplyActivity> implements Unbinder {
    protected T target;

    private View listAccView;
    private View cancelView;
    private View chooseView;

    @UiThread
    public QuickReplyActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // The settings icon is both a bound field and a click source, so one lookup is cast to
        // ImageView and also given the listener.
        View view = Utils.findRequiredView(source, R.id.iv_list_acc, "field 'ivListAcc' and method 'onClickActionButton'");
        target.ivListAcc = Utils.castView(view, R.id.iv_list_acc, "field 'ivListAcc'", ImageView.class);
        listAccView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickActionButton(clickedView);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
        target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
        // llActionButton is kept as a plain View, so no cast is applied.
        target.llActionButton = Utils.findRequiredView(source, R.id.ll_action_bottom, "field 'llActionButton'");
        // Cancel and choose only need click handling, so they are looked up but not stored on the
        // activity.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickActionButton'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickActionButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_choose, "method 'onClickActionButton'");
        chooseView = view;
        // Debouncing drops a second tap that lands in the same frame as the first, so a double tap
        // does not run the handler twice in that frame.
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
        QuickReplyActivity target = this.target;
        // Fails if unbind runs again, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivListAcc = null;
        target.tvTitle = null;
        target.tvSubTitle = null;
        target.rvData = null;
        target.llActionButton = null;

        listAccView.setOnClickListener(null);
        listAccView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        chooseView.setOnClickListener(null);
        chooseView = null;

        this.target = null;
    }
}
