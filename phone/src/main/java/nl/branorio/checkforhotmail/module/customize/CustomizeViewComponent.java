/*
 * Puts a presenter for the customize screen into its activity: the Builder gathers the app
 * component and a CustomizeViewModule, build checks that both are set, and inject asks the module
 * for a presenter built on the app component's mail repository. Build must follow both setters.
 */
package nl.branorio.checkforhotmail.module.customize;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class CustomizeViewComponent {
    private final AppComponent appComponent;
    private final CustomizeViewModule customizeViewModule;

    private CustomizeViewComponent(Builder builder) {
        appComponent = builder.appComponent;
        customizeViewModule = builder.customizeViewModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(CustomizeViewActivity target) {
        target.presenter = customizeViewModule.provideCustomizeViewPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private CustomizeViewModule customizeViewModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws a NullPointerException on null at once, so a field still unset
            // at build time means its setter was never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder customizeViewModule(CustomizeViewModule customizeViewModule) {
            this.customizeViewModule = Preconditions.checkNotNull(customizeViewModule);
            return this;
        }

        public CustomizeViewComponent build() {
            // A missing part fails here with its class named, rather than as a null inside inject.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (customizeViewModule == null) {
                throw new IllegalStateException(CustomizeViewModule.class.getCanonicalName() + " must be set");
            }
            return new CustomizeViewComponent(this);
        }
    }
}
