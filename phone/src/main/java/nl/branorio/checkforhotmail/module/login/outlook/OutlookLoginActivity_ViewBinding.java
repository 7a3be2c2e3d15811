/*
 * Binds the toolbar, web view and progress overlay of OutlookLoginActivity to their layout views
 * and sets them back to null on unbind. No click listeners are attached here, so there is nothing
 * else to release.
 */
package nl.branorio.checkforhotmail.module.login.outlook;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class OutlookLoginActivity_ViewBinding<T extends OutlookLoginActivity> extends BaseActivity_ViewBinding<T> {

  public OutlookLoginActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.wvPlayground = Utils.findRequiredViewAsType(source, R.id.wv_playground, "field 'wvPlayground'", WebView.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'pbProgress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is captured before super.unbind, so its fields can still be cleared afterwards.
    T target = this.target;
    super.unbind();

    target.toolbar = null;
    target.wvPlayground = null;
    target.pbProgress = null;
  }
}
