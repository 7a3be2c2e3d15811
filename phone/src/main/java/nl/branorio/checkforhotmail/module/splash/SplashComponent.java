/*
 * Builds the wiring of the splash screen. The builder takes an AppComponent and a SplashModule,
 * build throws an IllegalStateException naming any part left unset, and inject asks the module for
 * a presenter. Unlike the other screens, that presenter gets two repositories from the app
 * component, the mail repository and the one from getAmosRepository.
 */
package nl.branorio.checkforhotmail.module.splash;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class SplashComponent {
    private final AppComponent appComponent;
    private final SplashModule splashModule;

    /**
     * Only build calls this constructor, after checking both parts, so neither field is null.
     */
    private SplashComponent(Builder builder) {
        appComponent = builder.appComponent;
        splashModule = builder.splashModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(SplashActivity target) {
        target.presenter = splashModule.provideSplashPresenter(appComponent.getMailRepository(),
                appComponent.getAmosRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private SplashModule splashModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument throws a NullPointerException here, so the failure points at the
            // setter and not at inject.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder splashModule(SplashModule splashModule) {
            this.splashModule = Preconditions.checkNotNull(splashModule);
            return this;
        }

        public SplashComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (splashModule == null) {
                throw new IllegalStateException(SplashModule.class.getCanonicalName() + " must be set");
            }
            return new SplashComponent(this);
        }
    }
}
