/*
 * Wires the settings screen by hand. The builder takes the app-wide component and the settings
 * module, and its setters throw at once on null. build() throws if either part was never set.
 * inject() then asks the module for a presenter tied to the app's mail repository and stores it in
 * the activity's presenter field, replacing any earlier one.
 */
package nl.branorio.checkforhotmail.module.setting;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class SettingComponent {
    private final AppComponent appComponent;
    private final SettingModule settingModule;

    private SettingComponent(Builder builder) {
        appComponent = builder.appComponent;
        settingModule = builder.settingModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(SettingActivity target) {
        target.presenter = settingModule.provideSettingPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private SettingModule settingModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder settingModule(SettingModule settingModule) {
            this.settingModule = Preconditions.checkNotNull(settingModule);
            return this;
        }

        public SettingComponent build() {
            // Checking both parts here means inject can call them without null checks.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (settingModule == null) {
                throw new IllegalStateException(SettingModule.class.getCanonicalName() + " must be set");
            }
            return new SettingComponent(this);
        }
    }
}
