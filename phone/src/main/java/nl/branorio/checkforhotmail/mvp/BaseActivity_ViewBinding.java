/*
 * Binds the ad banner field of a BaseActivity. The constructor looks up adBannerView under the
 * source view and leaves the field null if it is absent. unbind clears it once and throws if
 * called again.
 */
package nl.branorio.checkforhotmail.mvp;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  public BaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.moPubView = Utils.findOptionalViewAsType(source, R.id.adBannerView, "field 'moPubView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.moPubView = null;

    this.target = null;
  }
}
