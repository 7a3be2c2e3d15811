/*
 * Hand-written Dagger-style component for one all-files page: a Builder gathers the app component
 * and a ViewAllFilesModule, rejecting nulls, and inject puts a presenter from the module, backed
 * by the app component's mail repository, into the fragment's presenter field.
 */
package nl.branorio.checkforhotmail.module.file.all.fragment;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ViewAllFilesComponent {
    private final AppComponent appComponent;
    private final ViewAllFilesModule viewAllFilesModule;

    private ViewAllFilesComponent(Builder builder) {
        appComponent = builder.appComponent;
        viewAllFilesModule = builder.viewAllFilesModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ViewAllFilesFragment target) {
        // The module takes the fragment's current activity as the presenter's view, so calling
        // this before the fragment has an activity leaves that view null.
        target.presenter = viewAllFilesModule.provideViewAllFilesPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ViewAllFilesModule viewAllFilesModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder viewAllFilesModule(ViewAllFilesModule viewAllFilesModule) {
            this.viewAllFilesModule = Preconditions.checkNotNull(viewAllFilesModule);
            return this;
        }

        /**
         * Each missing part fails with its class name in the message.
         */
        public ViewAllFilesComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (viewAllFilesModule == null) {
                throw new IllegalStateException(ViewAllFilesModule.class.getCanonicalName() + " must be set");
            }
            return new ViewAllFilesComponent(this);
        }
    }
}
