/*
 * Binds the fragment's ll_contact_info view into its llContactInfo field when constructed, and
 * nulls that field on unbind; a second unbind throws because target has already been cleared.
 */
package nl.branorio.checkforhotmail.module.contact.detail.info;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ContactInfoFragment_ViewBinding<T extends ContactInfoFragment> implements Unbinder {
  protected T target;

  public ContactInfoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.llContactInfo = Utils.findRequiredViewAsType(source, R.id.ll_contact_info, "field 'llContactInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llContactInfo = null;

    this.target = null;
  }
}
