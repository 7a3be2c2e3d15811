/*
 * Builds the wiring of the legal-page web view screen. The builder takes an AppComponent and a
 * WebViewModule, build rejects a missing part with an IllegalStateException, and inject sets the
 * activity's presenter to one the module makes from the app component's mail repository.
 */
package nl.branorio.checkforhotmail.module.setting.webview;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class WebViewComponent {
    private final AppComponent appComponent;
    private final WebViewModule webViewModule;

    /**
     * Private and called only by build, once both parts are checked, so neither field is null.
     */
    private WebViewComponent(Builder builder) {
        appComponent = builder.appComponent;
        webViewModule = builder.webViewModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(WebViewActivity target) {
        target.presenter = webViewModule.provideWebViewPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private WebViewModule webViewModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws a NullPointerException on null, catching a missing part at this
            // setter.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder webViewModule(WebViewModule webViewModule) {
            this.webViewModule = Preconditions.checkNotNull(webViewModule);
            return this;
        }

        public WebViewComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (webViewModule == null) {
                throw new IllegalStateException(WebViewModule.class.getCanonicalName() + " must be set");
            }
            return new WebViewComponent(this);
        }
    }
}
