/*
 * Butter Knife binder for ContactsActivity. The constructor finds each view by id in the layout
 * and stores it in the activity's fields, and wires the retry text to onRetryPermission. unbind
 * undoes all of this. Utils.findRequiredView throws when the layout lacks an id, using the quoted
 * description in its message.
 */
package nl.branorio.checkforhotmail.module.contact.list;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import me.seewhy.IndexableRecyclerView.IndexableRecyclerView;

import nl.branorio.checkforhotmail.element.CustomEditText;
import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class ContactsActivity_ViewBinding<T extends ContactsActivity> extends BaseActivity_ViewBinding<T>
{

    private View retryPermissionView;


    public ContactsActivity_ViewBinding(T target, View view)
    {
        super(target, view);
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.anchorView = Utils.findRequiredView(view, R.id.anchorView, "field 'anchorView'");
        target.mIndexableRecyclerView = Utils.findRequiredViewAsType(view, R.id.indexable_recyclerview, "field 'mIndexableRecyclerView'", IndexableRecyclerView.class);
        target.searchLayout = Utils.findRequiredView(view, R.id.searchLayout, "field 'searchLayout'");
        target.etSearch = Utils.findRequiredViewAsType(view, R.id.et_search, "field 'etSearch'", CustomEditText.class);
        target.llEmptyContacts = Utils.findRequiredView(view, R.id.ll_empty_contacts, "field 'llEmptyContacts'");
        target.llPermissionError = Utils.findRequiredView(view, R.id.ll_permission_error, "field 'llPermissionError'");
        // The view parameter is reused to hold the retry button. It is kept in retryPermissionView
        // so unbind can detach its listener later.
        view = Utils.findRequiredView(view, R.id.tv_retry_permission, "method 'onRetryPermission'");
        retryPermissionView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one's handling
        // has been reset. This keeps one quick double tap from opening settings twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onRetryPermission(view);
            }
        });
    }

    /**
     * The base binding is released first. Each field is then nulled so the activity no longer
     * holds its views, and the retry listener is removed so the button stops calling into the
     * activity.
     */
    @Override
    public void unbind()
    {
        T target = (T) this.target;

        super.unbind();
        target.toolbar = null;
        target.anchorView = null;
        target.mIndexableRecyclerView = null;
        target.searchLayout = null;
        target.etSearch = null;
        target.llEmptyContacts = null;
        target.llPermissionError = null;
        retryPermissionView.setOnClickListener(null);
        retryPermissionView = null;
    }
}
