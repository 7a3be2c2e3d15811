package nl.branorio.checkforhotmail.module.setting.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Loads the legal page of the given type from the app's site (through the local-server setting
 * when it is set) and takes the progress away once the page has loaded. An unknown type shows the
 * terms of service.
 */
public class WebViewPresenter extends BasePresenter<WebViewContract.View> {

    public WebViewPresenter(WebViewContract.View view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void loadContent(int type, WebView webView) {
        int title;
        int url;
        switch (type) {
            case 5002:
                title = R.string.webview_privacy_policy;
                url = R.string.url_privacy_policy;
                break;
            case 5003:
                title = R.string.webview_license_agreement;
                url = R.string.url_license_agreement;
                break;
            default:
                title = R.string.webview_terms_of_service;
                url = R.string.url_terms_of_service;
                break;
        }
        mvpView.setToolbarTitle(title);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                mvpView.hideProgress();
            }
        });
        webView.loadUrl(ApiUrls.rewrite(context.getString(url)));
    }
}
