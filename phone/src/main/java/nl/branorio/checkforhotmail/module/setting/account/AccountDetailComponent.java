/*
 * Fills an AccountDetailActivity's presenter field. The builder takes the app-wide component,
 * which supplies the mail repository, and the screen's module, which turns that repository into a
 * presenter bound to the screen's view. Call builder, set both parts, call build, then inject.
 */
package nl.branorio.checkforhotmail.module.setting.account;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class AccountDetailComponent {
    private final AppComponent appComponent;
    private final AccountDetailModule accountDetailModule;

    private AccountDetailComponent(Builder builder) {
        appComponent = builder.appComponent;
        accountDetailModule = builder.accountDetailModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(AccountDetailActivity target) {
        // The repository is fetched from the app component on every call and handed to the module
        // with the view it already holds.
        target.presenter = accountDetailModule.provideAccountDetailPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private AccountDetailModule accountDetailModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws at once on a null argument, so a bad value fails here rather
            // than at build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder accountDetailModule(AccountDetailModule accountDetailModule) {
            this.accountDetailModule = Preconditions.checkNotNull(accountDetailModule);
            return this;
        }

        public AccountDetailComponent build() {
            // A setter that was never called leaves its field null; build names the missing type
            // here instead of failing later inside inject.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (accountDetailModule == null) {
                throw new IllegalStateException(AccountDetailModule.class.getCanonicalName() + " must be set");
            }
            return new AccountDetailComponent(this);
        }
    }
}
