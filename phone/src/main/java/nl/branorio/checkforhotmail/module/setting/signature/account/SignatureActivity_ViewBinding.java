/*
 * Looks up SignatureActivity's toolbar and edit box in the source view and assigns them to the
 * activity's fields. The lookup fails at once if an id is missing or has the wrong type. unbind
 * clears both fields after the base unbind.
 */
package nl.branorio.checkforhotmail.module.setting.signature.account;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class SignatureActivity_ViewBinding<T extends SignatureActivity> extends BaseActivity_ViewBinding<T> {
    public SignatureActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.text = Utils.findRequiredViewAsType(source, com.alphamailapps.connectmailforoutlook.R.id.text, "field 'text'", EditText.class);
    }

    @Override
    public void unbind() {
        // Kept in a local before super.unbind runs, so the fields can still be cleared through it
        // afterwards.
        T target = this.target;

        super.unbind();

        target.toolbar = null;
        target.text = null;
    }
}
