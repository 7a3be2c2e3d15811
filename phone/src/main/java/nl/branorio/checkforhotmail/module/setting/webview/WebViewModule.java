/*
 * Holds the web view screen's view and makes a new presenter for it on each call, with a fresh
 * SchedulerProvider and the data source passed in.
 */
package nl.branorio.checkforhotmail.module.setting.webview;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class WebViewModule {
    private final WebViewContract.View view;

    public WebViewModule(WebViewContract.View view) {
        this.view = view;
    }

    WebViewPresenter provideWebViewPresenter(MailDataSource dataSource) {
        return new WebViewPresenter(view, new SchedulerProvider(), dataSource);
    }
}
