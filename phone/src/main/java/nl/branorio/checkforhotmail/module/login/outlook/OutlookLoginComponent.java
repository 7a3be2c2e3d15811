/*
 * Gives an OutlookLoginActivity its presenter. The builder collects the app component and the
 * module, and build checks that both were given. inject asks the module for a new presenter built
 * on the mail repository and the app-API repository. Every call to inject replaces the screen's
 * presenter with a new one.
 */
package nl.branorio.checkforhotmail.module.login.outlook;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class OutlookLoginComponent {
    private final AppComponent appComponent;
    private final OutlookLoginModule outlookLoginModule;

    private OutlookLoginComponent(Builder builder) {
        appComponent = builder.appComponent;
        outlookLoginModule = builder.outlookLoginModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(OutlookLoginActivity target) {
        // The mail repository becomes the presenter's data source, and the other repository is the
        // one used for app-API registration.
        target.presenter = outlookLoginModule.provideOutlookLoginPresenter(appComponent.getMailRepository(),
                appComponent.getAmosRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private OutlookLoginModule outlookLoginModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws a NullPointerException on null, so build's check only catches a
            // setter that was never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder outlookLoginModule(OutlookLoginModule outlookLoginModule) {
            this.outlookLoginModule = Preconditions.checkNotNull(outlookLoginModule);
            return this;
        }

        /**
         * A missing piece fails here with its class name in the message, before any inject call.
         */
        public OutlookLoginComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (outlookLoginModule == null) {
                throw new IllegalStateException(OutlookLoginModule.class.getCanonicalName() + " must be set");
            }
            return new OutlookLoginComponent(this);
        }
    }
}
