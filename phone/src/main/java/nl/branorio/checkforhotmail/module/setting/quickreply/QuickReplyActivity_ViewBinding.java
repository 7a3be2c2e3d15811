/*
 * Attaches QuickReplyActivity's toolbar and rvData fields to the views found by id in source, and
 * clears them again in unbind.
 */
package nl.branorio.checkforhotmail.module.setting.quickreply;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class QuickReplyActivity_ViewBinding<T extends QuickReplyActivity> extends BaseActivity_ViewBinding<T> {
    public QuickReplyActivity_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType throws if the view is absent or not the given type; the quoted
        // field name labels that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rvData'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.toolbar = null;
        target.rvData = null;
    }
}
