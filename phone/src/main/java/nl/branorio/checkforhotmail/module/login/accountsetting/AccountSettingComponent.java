/*
 * Wires the account setting screen by hand. The Builder collects an AppComponent and an
 * AccountSettingModule, and build refuses to finish until both are set. inject then gives the
 * activity a presenter that the module makes from the app component's mail repository.
 */
package nl.branorio.checkforhotmail.module.login.accountsetting;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class AccountSettingComponent {
    private final AppComponent appComponent;
    private final AccountSettingModule accountSettingModule;

    private AccountSettingComponent(Builder builder) {
        appComponent = builder.appComponent;
        accountSettingModule = builder.accountSettingModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(AccountSettingActivity target) {
        // The app component's mail repository is the MailDataSource that the presenter reads and
        // writes through.
        target.presenter = accountSettingModule.provideAccountSettingPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private AccountSettingModule accountSettingModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull already rejects a null argument here, so the checks in build only catch
            // a setter that was never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder accountSettingModule(AccountSettingModule accountSettingModule) {
            this.accountSettingModule = Preconditions.checkNotNull(accountSettingModule);
            return this;
        }

        /**
         * If appComponent() was never called, this throws an IllegalStateException naming the
         * missing class, such as the canonical name of AppComponent followed by " must be set".
         */
        public AccountSettingComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (accountSettingModule == null) {
                throw new IllegalStateException(AccountSettingModule.class.getCanonicalName() + " must be set");
            }
            return new AccountSettingComponent(this);
        }
    }
}
