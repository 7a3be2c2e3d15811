/*
 * Shows one web page under a toolbar, with a progress overlay until the page is ready. onCreate
 * sets the layout and the up-arrow toolbar, shows the overlay, and asks the presenter to load the
 * content chosen by the integer "extra_type" extra into the WebView. The presenter then calls back
 * through the contract view to set the toolbar title and hide the overlay.
 */
package nl.branorio.checkforhotmail.module.setting.webview;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity;

public class WebViewActivity extends BaseActivity<WebViewPresenter> implements WebViewContract.View<WebViewPresenter> {
    /**
     * Opens this screen from another BaseActivity, passing the given bundle to that activity's
     * start helper.
     */
    public static void launch(BaseActivity activity, Bundle bundle) {
        activity.start(WebViewActivity.class, bundle);
    }

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.webView) WebView webView;
    @BindView(R.id.progressBarLayout) View progressBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        setSupportActionBar(toolbar);
        // The navigation icon is replaced only when an action bar was installed, so it stays in
        // step with the up button enabled above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }

        // The overlay is shown before the load request, so it covers the WebView until
        // hideProgress runs.
        progressBarLayout.setVisibility(View.VISIBLE);
        initWebView();
    }

    private void initWebView() {
        // A missing extra reads as 0, and that value goes to the presenter like any other type.
        int type = getIntent().getIntExtra("extra_type", 0);
        // Needs presenter to be set already by injectDependencies. The WebView itself is handed
        // over, so the presenter drives the loading.
        presenter.loadContent(type, webView);
    }

    @Override
    public void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    @Override
    public void hideProgress() {
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void injectDependencies() {
        WebViewComponent.builder().appComponent(getAppComponent())
                .webViewModule(new WebViewModule(this))
                .build()
                .inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow goes straight to the back behaviour and reports the item as
            // handled.
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
