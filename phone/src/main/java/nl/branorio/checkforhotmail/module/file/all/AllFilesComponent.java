/*
 * Hand-written Dagger-style component for the all-files screen: its Builder takes the app
 * component and an AllFilesModule, and inject gives the activity a presenter built by the module
 * from the app component's mail repository.
 */
package nl.branorio.checkforhotmail.module.file.all;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class AllFilesComponent {
    private final AppComponent appComponent;
    private final AllFilesModule allFilesModule;

    private AllFilesComponent(Builder builder) {
        appComponent = builder.appComponent;
        allFilesModule = builder.allFilesModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(AllFilesActivity target) {
        // The private constructor is only reached through build, which checks both fields, so
        // neither is null here.
        target.presenter = allFilesModule.provideAllFilesPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private AllFilesModule allFilesModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder allFilesModule(AllFilesModule allFilesModule) {
            this.allFilesModule = Preconditions.checkNotNull(allFilesModule);
            return this;
        }

        /**
         * The setters reject null at once; build reports which of the two was never set, naming
         * its class in the message.
         */
        public AllFilesComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (allFilesModule == null) {
                throw new IllegalStateException(AllFilesModule.class.getCanonicalName() + " must be set");
            }
            return new AllFilesComponent(this);
        }
    }
}
