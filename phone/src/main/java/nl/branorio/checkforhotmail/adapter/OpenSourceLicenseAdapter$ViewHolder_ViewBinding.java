/*
 * Connects an open-source license row's views to the holder's fields and later clears them. The
 * constructor looks up each required view in the row view and stores it on the target. Unbind sets
 * those fields to null and then drops the target, so each binding can be unbound only once.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class OpenSourceLicenseAdapter$ViewHolder_ViewBinding<T extends OpenSourceLicenseAdapter.ViewHolder>
        implements Unbinder {
    protected T target;

    public OpenSourceLicenseAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.llParent = Utils.findRequiredView(source, R.id.llParent, "field 'llParent'");
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.txtLicense = Utils.findRequiredViewAsType(source, R.id.txtLicense, "field 'txtLicense'", TextView.class);
        target.hScrollLicense = Utils.findRequiredView(source, R.id.hScrollLicense, "field 'hScrollLicense'");
    }

    @Override
    public void unbind() {
        final T _target = this.target;
        // A second call finds the target already null and throws, instead of doing nothing.
        if (_target == null) throw new IllegalStateException("Bindings already cleared.");

        _target.llParent = null;
        _target.txtTitle = null;
        _target.txtLicense = null;
        _target.hScrollLicense = null;

        this.target = null;
    }
}
