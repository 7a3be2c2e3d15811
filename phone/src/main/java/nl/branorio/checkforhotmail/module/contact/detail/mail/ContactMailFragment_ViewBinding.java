/*
 * Binds the four views of the contact mail layout into the fragment's fields when constructed and
 * nulls all of them on unbind. Each lookup is by id in source with a cast to the field's type.
 * target is cleared after unbinding, so the object can be unbound only once.
 */
package nl.branorio.checkforhotmail.module.contact.detail.mail;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ContactMailFragment_ViewBinding<T extends ContactMailFragment> implements Unbinder {
  protected T target;

  public ContactMailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rvContactMail = Utils.findRequiredViewAsType(source, R.id.rv_contact_mail, "field 'rvContactMail'", RecyclerView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvContactMail = null;
    target.progressBarLayout = null;
    target.rlEmpty = null;
    target.coordinatorLayout = null;

    // Dropping the reference lets the fragment be released while this binding object is still
    // held.
    this.target = null;
  }
}
