/*
 * Connects MailDetailActivity's annotated fields and its click handler to the views in its layout,
 * and later disconnects them. The constructor finds each required view in the source view and
 * stores it on the target. It also gives the six action rows click listeners that call
 * onClickActionOnMailDetail, and keeps its own references to those rows so unbind can remove the
 * listeners. unbind works once; a second call throws.
 */
package nl.branorio.checkforhotmail.module.email.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.branorio.checkforhotmail.R;

public class MailDetailActivity_ViewBinding<T extends MailDetailActivity> implements Unbinder {
    /**
     * The activity being bound. unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    protected T target;
    
    /**
     * Each of these six fields keeps one action row found in the constructor, this one the reply
     * row, so unbind can clear its listener.
     */
    private View view2131820773;
    
    private View view2131820777;
    
    private View view2131820775;
    
    private View view2131820776;
    
    private View view2131820771;
    
    private View view2131820774;
    
    @UiThread
    public MailDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;
        
        // Temporary variable reused for each clickable row before it is copied into that row's
        // field.
        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
        target.tvSubject = Utils
                .findRequiredViewAsType(source, R.id.tv_subject, "field 'tvSubject'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvAttachment = Utils
                .findRequiredViewAsType(source, R.id.tv_attachment, "field 'tvAttachment'", TextView.class);
        target.ivAttachment = Utils.findRequiredView(source, R.id.iv_attachment, "field 'ivAttachment'");
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.llAction = Utils.findRequiredView(source, R.id.ll_action, "field 'llAction'");
        view = Utils.findRequiredView(source, R.id.ll_reply, "method 'onClickActionOnMailDetail'");
        view2131820773 = view;
        // ButterKnife's DebouncingOnClickListener ignores rapid repeat clicks. All six listeners
        // call the same method, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickActionOnMailDetail(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_delete, "method 'onClickActionOnMailDetail'");
        view2131820777 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickActionOnMailDetail(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_archive, "method 'onClickActionOnMailDetail'");
        view2131820775 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickActionOnMailDetail(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_snooze, "method 'onClickActionOnMailDetail'");
        view2131820776 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickActionOnMailDetail(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_open_phone, "method 'onClickActionOnMailDetail'");
        view2131820771 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickActionOnMailDetail(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_reply_all, "method 'onClickActionOnMailDetail'");
        view2131820774 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickActionOnMailDetail(p0);
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind() {
        // Clears the activity's view fields first, then each row's listener and reference, and the
        // target last.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        
        target.tvTitle = null;
        target.tvSubTitle = null;
        target.tvSubject = null;
        target.tvTime = null;
        target.tvAttachment = null;
        target.ivAttachment = null;
        target.tvContent = null;
        target.llAction = null;
        
        // Removing the listener drops the anonymous listener, which holds a reference to the
        // activity.
        view2131820773.setOnClickListener(null);
        view2131820773 = null;
        view2131820777.setOnClickListener(null);
        view2131820777 = null;
        view2131820775.setOnClickListener(null);
        view2131820775 = null;
        view2131820776.setOnClickListener(null);
        view2131820776 = null;
        view2131820771.setOnClickListener(null);
        view2131820771 = null;
        view2131820774.setOnClickListener(null);
        view2131820774 = null;
        
        this.target = null;
    }
}
