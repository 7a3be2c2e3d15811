/*
 * Builds the wiring of the account-signature screen. The builder takes an AppComponent and a
 * SignatureModule, build checks that both were set, and inject fills the activity's presenter
 * field with one the module makes from the app component's mail repository. Both setters must be
 * called before build.
 */
package nl.branorio.checkforhotmail.module.setting.signature.account;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class SignatureComponent {
    private final AppComponent appComponent;
    private final SignatureModule signatureModule;

    /**
     * Reached only through build, after both parts were checked, so neither field is null.
     */
    private SignatureComponent(Builder builder) {
        appComponent = builder.appComponent;
        signatureModule = builder.signatureModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(SignatureActivity target) {
        target.presenter = signatureModule.provideSignaturePresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private SignatureModule signatureModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws a NullPointerException for null, stopping a missing part at the
            // setter.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder signatureModule(SignatureModule signatureModule) {
            this.signatureModule = Preconditions.checkNotNull(signatureModule);
            return this;
        }

        public SignatureComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (signatureModule == null) {
                throw new IllegalStateException(SignatureModule.class.getCanonicalName() + " must be set");
            }
            return new SignatureComponent(this);
        }
    }
}
