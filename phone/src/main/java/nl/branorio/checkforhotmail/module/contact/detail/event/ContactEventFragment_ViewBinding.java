/*
 * Butter Knife binding for ContactEventFragment. The constructor looks up the event list, empty
 * view and progress layout in the fragment's view and assigns them to its fields, failing if any
 * is missing or of the wrong type. unbind nulls those fields and then the target.
 */
package nl.branorio.checkforhotmail.module.contact.detail.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ContactEventFragment_ViewBinding<T extends ContactEventFragment> implements Unbinder {
    protected T target;

    public ContactEventFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.rvContactEvent = Utils.findRequiredViewAsType(source, R.id.rv_contact_event, "field 'rvContactEvent'", RecyclerView.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call to unbind throws, because the first one ends by setting target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.rvContactEvent = null;
        target.rlEmpty = null;
        target.progressBarLayout = null;

        this.target = null;
    }
}
