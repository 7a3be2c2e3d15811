/*
 * Fills a DisturbSettingActivity's presenter field. The app component supplies the mail
 * repository, and the do-not-disturb module turns it into a presenter tied to its view. The
 * builder needs both parts set before build, and inject runs on the built component.
 */
package nl.branorio.checkforhotmail.module.setting.disturb;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class DisturbComponent {
    private final AppComponent appComponent;
    private final DisturbSettingModule disturbSettingModule;

    private DisturbComponent(Builder builder) {
        appComponent = builder.appComponent;
        disturbSettingModule = builder.disturbSettingModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(DisturbSettingActivity target) {
        // The repository is read from the app component on every call.
        target.presenter = disturbSettingModule.provideDisturbPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private DisturbSettingModule disturbSettingModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull rejects a null at once, so a bad argument fails at the setter, not at
            // build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder disturbSettingModule(DisturbSettingModule disturbSettingModule) {
            this.disturbSettingModule = Preconditions.checkNotNull(disturbSettingModule);
            return this;
        }

        public DisturbComponent build() {
            // A part never set stays null; build stops here and names the missing type.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (disturbSettingModule == null) {
                throw new IllegalStateException(DisturbSettingModule.class.getCanonicalName() + " must be set");
            }
            return new DisturbComponent(this);
        }
    }
}
