/*
 * Gives a screen its OnBoardingPresenter. The builder collects the app component and the module,
 * and build checks that both were given. Two inject overloads, one for OnBoardingActivity and one
 * for ChooseLoginActivity, each ask the module for a new presenter built on the mail repository
 * and the app-API repository. Both screens therefore share one presenter type, and the view it
 * reports to is the one held by the module.
 */
package nl.branorio.checkforhotmail.module.login.onboarding;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;
import nl.branorio.checkforhotmail.module.login.chooselogin.ChooseLoginActivity;

/**
 * Used by the two screens that start a Gmail sign-in: onboarding and choose login.
 */
public final class OnBoardingComponent {
    private final AppComponent appComponent;
    private final OnBoardingModule onBoardingModule;

    private OnBoardingComponent(Builder builder) {
        appComponent = builder.appComponent;
        onBoardingModule = builder.onBoardingModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(OnBoardingActivity target) {
        // The mail repository becomes the presenter's data source, and the second repository is
        // the one used to register a new account with the app API.
        target.presenter = onBoardingModule.provideOnBoardingPresenter(appComponent.getMailRepository(),
                appComponent.getAmosRepository());
    }

    /**
     * ChooseLoginActivity gets the same presenter type as the onboarding screen, so its presenter
     * field must accept an OnBoardingPresenter.
     */
    public void inject(ChooseLoginActivity target) {
        target.presenter = onBoardingModule.provideOnBoardingPresenter(appComponent.getMailRepository(),
                appComponent.getAmosRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private OnBoardingModule onBoardingModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws a NullPointerException on null, so only a setter that was never
            // called can leave this field empty.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder onBoardingModule(OnBoardingModule onBoardingModule) {
            this.onBoardingModule = Preconditions.checkNotNull(onBoardingModule);
            return this;
        }

        /**
         * A missing piece fails here with its class name in the message, before inject can use a
         * null.
         */
        public OnBoardingComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (onBoardingModule == null) {
                throw new IllegalStateException(OnBoardingModule.class.getCanonicalName() + " must be set");
            }
            return new OnBoardingComponent(this);
        }
    }
}
