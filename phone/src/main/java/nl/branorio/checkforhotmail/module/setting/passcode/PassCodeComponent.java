/*
 * Fills a PassCodeActivity's presenter field. The app component provides the mail repository, and
 * the passcode module makes a presenter for its view from it. The builder needs both parts before
 * build, and inject is called on the result.
 */
package nl.branorio.checkforhotmail.module.setting.passcode;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class PassCodeComponent {
    private final AppComponent appComponent;
    private final PassCodeModule passCodeModule;

    private PassCodeComponent(Builder builder) {
        appComponent = builder.appComponent;
        passCodeModule = builder.passCodeModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(PassCodeActivity target) {
        // The repository is read from the app component every time.
        target.presenter = passCodeModule.providePassCodePresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private PassCodeModule passCodeModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws on a null argument immediately.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder passCodeModule(PassCodeModule passCodeModule) {
            this.passCodeModule = Preconditions.checkNotNull(passCodeModule);
            return this;
        }

        public PassCodeComponent build() {
            // An unset part is still null; build fails here and names its type.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (passCodeModule == null) {
                throw new IllegalStateException(PassCodeModule.class.getCanonicalName() + " must be set");
            }
            return new PassCodeComponent(this);
        }
    }
}
