/*
 * Fills an OpenSourceActivity's presenter field. The app component gives the mail repository, and
 * the open-source module builds a presenter for its view from it. Both parts must be set on the
 * builder before build, and inject comes after build.
 */
package nl.branorio.checkforhotmail.module.setting.opensource;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class OpenSourceComponent {
    private final AppComponent appComponent;
    private final OpenSourceModule openSourceModule;

    private OpenSourceComponent(Builder builder) {
        appComponent = builder.appComponent;
        openSourceModule = builder.openSourceModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(OpenSourceActivity target) {
        // The repository is fetched from the app component on each call.
        target.presenter = openSourceModule.provideOpenSourcePresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private OpenSourceModule openSourceModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws on null right away, so the error points at this setter.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder openSourceModule(OpenSourceModule openSourceModule) {
            this.openSourceModule = Preconditions.checkNotNull(openSourceModule);
            return this;
        }

        public OpenSourceComponent build() {
            // A part that was never set is still null; build fails here and names its type.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (openSourceModule == null) {
                throw new IllegalStateException(OpenSourceModule.class.getCanonicalName() + " must be set");
            }
            return new OpenSourceComponent(this);
        }
    }
}
