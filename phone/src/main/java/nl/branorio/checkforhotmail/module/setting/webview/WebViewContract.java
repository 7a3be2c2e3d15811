package nl.branorio.checkforhotmail.module.setting.webview;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * A legal page: terms of service (5001), privacy policy (5002) or licence agreement (5003).
 */
public interface WebViewContract {

    interface View<P> extends BaseView<P> {
        void setToolbarTitle(int resId);

        void hideProgress();
    }
}
