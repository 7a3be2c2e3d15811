/*
 * Fills an UnLockPassCodeActivity's presenter field. The app component supplies the mail
 * repository, and the unlock module makes a presenter for its callback view from it. Both parts
 * must be set on the builder before build, and inject runs on the built component.
 */
package nl.branorio.checkforhotmail.module.setting.passcode.unlock;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class UnLockPassCodeComponent {
    private final AppComponent appComponent;
    private final UnLockPassCodeModule unLockPassCodeModule;

    private UnLockPassCodeComponent(Builder builder) {
        appComponent = builder.appComponent;
        unLockPassCodeModule = builder.unLockPassCodeModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(UnLockPassCodeActivity target) {
        // The repository comes from the app component on every call.
        target.presenter = unLockPassCodeModule.provideUnLockPassCodePresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private UnLockPassCodeModule unLockPassCodeModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws at once on null, so a bad argument fails at this setter.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder unLockPassCodeModule(UnLockPassCodeModule unLockPassCodeModule) {
            this.unLockPassCodeModule = Preconditions.checkNotNull(unLockPassCodeModule);
            return this;
        }

        public UnLockPassCodeComponent build() {
            // A part that was never set stays null; build fails here and names the missing type.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (unLockPassCodeModule == null) {
                throw new IllegalStateException(UnLockPassCodeModule.class.getCanonicalName() + " must be set");
            }
            return new UnLockPassCodeComponent(this);
        }
    }
}
