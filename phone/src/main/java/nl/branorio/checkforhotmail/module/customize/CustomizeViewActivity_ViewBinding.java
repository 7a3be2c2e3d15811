/*
 * Butter Knife binder that finds four views of CustomizeViewActivity by id and stores them in its
 * fields. Utils.findRequiredView throws when one is missing. There are no click handlers, so
 * unbind only nulls the fields after the base binding is released.
 */
package nl.branorio.checkforhotmail.module.customize;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class CustomizeViewActivity_ViewBinding<T extends CustomizeViewActivity> extends BaseActivity_ViewBinding<T>
{

    public CustomizeViewActivity_ViewBinding(T target, View view)
    {
        super(target, view);
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvFolder = Utils.findRequiredViewAsType(view, R.id.rvFolder, "field 'rvFolder'", RecyclerView.class);
        target.unifiedInboxLayout = Utils.findRequiredView(view, R.id.unifiedInboxLayout, "field 'unifiedInboxLayout'");
        target.cbShowUnifiedInbox = Utils.findRequiredViewAsType(view, R.id.cbShowUnifiedInbox, "field 'cbShowUnifiedInbox'", CheckBox.class);
    }

    @Override
    public void unbind()
    {
        T target = (T) this.target;

        super.unbind();
        target.toolbar = null;
        target.rvFolder = null;
        target.unifiedInboxLayout = null;
        target.cbShowUnifiedInbox = null;
    }
}
