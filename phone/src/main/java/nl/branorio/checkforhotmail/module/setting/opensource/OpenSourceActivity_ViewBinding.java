/*
 * Connects the open-source screen's toolbar and license list fields to their layout views on
 * construction, and sets them back to null on unbind.
 */
package nl.branorio.checkforhotmail.module.setting.opensource;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

/**
 * Binds only fields, with no listeners, so unbind just clears them.
 */
public class OpenSourceActivity_ViewBinding<T extends OpenSourceActivity> extends BaseActivity_ViewBinding<T> {

    public OpenSourceActivity_ViewBinding(T target, View source) {
        super(target, source);

        // A missing or wrongly typed view throws here.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvListOpenSource = Utils.findRequiredViewAsType(source, R.id.rvListOpenSource, "field 'rvListOpenSource'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The target is kept in a local before the base unbind runs, and that local is then used
        // to clear the fields.
        T target = this.target;
        super.unbind();

        // From here on both fields are null, so code that touches them after unbind will fail.
        target.toolbar = null;
        target.rvListOpenSource = null;
    }
}
