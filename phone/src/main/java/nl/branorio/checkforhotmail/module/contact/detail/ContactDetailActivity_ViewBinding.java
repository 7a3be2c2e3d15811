/*
 * Butter Knife binding for ContactDetailActivity. The constructor finds the toolbar, tab layout
 * and pager in the inflated view and stores them in the activity's fields, failing if any is
 * missing or has the wrong type. unbind nulls them again after the base class has bound and
 * unbound its own views.
 */
package nl.branorio.checkforhotmail.module.contact.detail;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class ContactDetailActivity_ViewBinding<T extends ContactDetailActivity> extends BaseActivity_ViewBinding<T> {
    public ContactDetailActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", AmosViewPager.class);
    }

    @Override
    public void unbind() {
        // Target is copied to a local before super.unbind() runs, so the fields below can still be
        // cleared through it.
        T target = this.target;

        super.unbind();

        target.toolbar = null;
        target.tabLayout = null;
        target.pager = null;
    }
}
