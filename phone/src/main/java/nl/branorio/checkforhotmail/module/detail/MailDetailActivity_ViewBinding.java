/*
 * Binds the detail screen's toolbar on top of the base activity bindings and clears it again after
 * the base unbind.
 */
package nl.branorio.checkforhotmail.module.detail;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class MailDetailActivity_ViewBinding<T extends MailDetailActivity> extends BaseActivity_ViewBinding<T> {
  public MailDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // Read before super.unbind() so the toolbar can still be cleared, whatever the base leaves in
    // this.target.
    T target = this.target;

    super.unbind();

    target.toolbar = null;
  }
}
