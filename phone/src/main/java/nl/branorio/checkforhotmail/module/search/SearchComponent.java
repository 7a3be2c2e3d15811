/*
 * Builds the search screen's wiring by hand. A builder collects the app-wide component and the
 * screen's module, and build() will not finish until both are given. inject() then asks the module
 * for a presenter tied to the app's mail repository and puts it in the activity's presenter field.
 * The setters reject null at once, so build() only sees null for a part that was never set.
 */
package nl.branorio.checkforhotmail.module.search;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class SearchComponent {
    private final AppComponent appComponent;
    private final SearchModule searchModule;

    private SearchComponent(Builder builder) {
        appComponent = builder.appComponent;
        searchModule = builder.searchModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(SearchActivity target) {
        target.presenter = searchModule.provideSearchPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private SearchModule searchModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder searchModule(SearchModule searchModule) {
            this.searchModule = Preconditions.checkNotNull(searchModule);
            return this;
        }

        public SearchComponent build() {
            // A missing part fails here with IllegalStateException naming its class, instead of
            // later in inject with a null pointer.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (searchModule == null) {
                throw new IllegalStateException(SearchModule.class.getCanonicalName() + " must be set");
            }
            return new SearchComponent(this);
        }
    }
}
