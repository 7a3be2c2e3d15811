/*
 * Connects WebViewActivity's three view fields to views in the inflated layout and clears them
 * again on unbind, on top of the base activity binding.
 */
package nl.branorio.checkforhotmail.module.setting.webview;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class WebViewActivity_ViewBinding<T extends WebViewActivity> extends BaseActivity_ViewBinding<T> {
    public WebViewActivity_ViewBinding(T target, View source) {
        super(target, source);

        // Each lookup is required: the id must exist under source, and the typed variants also
        // check the view's class.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.progressBarLayout = Utils.findRequiredView(source, R.id.progressBarLayout, "field 'progressBarLayout'");
    }

    @Override
    public void unbind() {
        // Kept in a local before the base unbind runs, so the three view fields can still be
        // nulled afterwards and the activity no longer holds its views.
        T target = this.target;

        super.unbind();

        target.toolbar = null;
        target.webView = null;
        target.progressBarLayout = null;
    }
}
