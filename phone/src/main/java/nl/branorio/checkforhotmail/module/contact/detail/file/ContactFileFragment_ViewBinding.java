/*
 * Butter Knife binding for ContactFileFragment. The constructor finds the file list, progress
 * layout and empty view in the fragment's view and stores them in its fields, failing if any is
 * missing or of the wrong type. unbind nulls them and the target.
 */
package nl.branorio.checkforhotmail.module.contact.detail.file;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ContactFileFragment_ViewBinding<T extends ContactFileFragment> implements Unbinder {
    protected T target;

    public ContactFileFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.rvContactFile = Utils.findRequiredViewAsType(source, R.id.rv_contact_file, "field 'rvContactFile'", RecyclerView.class);
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call to unbind throws, because the first one sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rvContactFile = null;
        target.progressBarLayout = null;
        target.rlEmpty = null;

        this.target = null;
    }
}
