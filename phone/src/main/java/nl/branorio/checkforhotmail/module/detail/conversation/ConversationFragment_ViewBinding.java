/*
 * Binds the conversation fragment's root layout, subject text and email list into its fields by
 * view id, and wires the reply, reply-all and forward buttons to the fragment's one onReply
 * handler. The constructor needs a finished view hierarchy, because each lookup is a required one
 * and fails when an id is missing. unbind undoes every step and can run only once: it clears the
 * fragment's fields, detaches the three click listeners and drops the target reference.
 */
package nl.branorio.checkforhotmail.module.detail.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ConversationFragment_ViewBinding<T extends ConversationFragment> implements Unbinder {
    protected T target;

    /**
     * These button views are kept only so that unbind can later detach their click listeners.
     */
    private View viewReply;
    private View viewReplyAll;
    private View viewForward;

    public ConversationFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
        target.txtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'txtSubject'", TextView.class);
        target.rvEmail = Utils.findRequiredViewAsType(source, R.id.rvEmail, "field 'rvEmail'", RecyclerView.class);
        // All three buttons call the same onReply and pass it the clicked view, so that view is
        // the only way the handler can tell reply, reply-all and forward apart.
        view = Utils.findRequiredView(source, R.id.btnReply, "method 'onReply'");
        viewReply = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReply(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnReplyAll, "method 'onReply'");
        viewReplyAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReply(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnForward, "method 'onReply'");
        viewForward = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReply(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws instead of clearing fields that are
        // already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rootView = null;
        target.txtSubject = null;
        target.rvEmail = null;

        viewReply.setOnClickListener(null);
        viewReply = null;
        viewReplyAll.setOnClickListener(null);
        viewReplyAll = null;
        viewForward.setOnClickListener(null);
        viewForward = null;

        this.target = null;
    }
}
