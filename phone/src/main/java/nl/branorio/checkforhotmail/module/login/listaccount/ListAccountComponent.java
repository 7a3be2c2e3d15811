/*
 * Gives a ListAccountActivity its presenter. The builder collects the app component and the
 * module, build checks that both were given, and inject asks the module for a new presenter built
 * on the app component's mail repository. Each built component keeps the two values it was given.
 */
package nl.branorio.checkforhotmail.module.login.listaccount;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ListAccountComponent {
    private final AppComponent appComponent;
    private final ListAccountModule listAccountModule;

    private ListAccountComponent(Builder builder) {
        appComponent = builder.appComponent;
        listAccountModule = builder.listAccountModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ListAccountActivity target) {
        // The presenter gets the app component's mail repository as its data source, and the
        // module supplies the view.
        target.presenter = listAccountModule.provideListAccountPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ListAccountModule listAccountModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // Preconditions.checkNotNull throws a NullPointerException on null, so a null never
            // gets stored here; build's own check only catches a setter that was never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder listAccountModule(ListAccountModule listAccountModule) {
            this.listAccountModule = Preconditions.checkNotNull(listAccountModule);
            return this;
        }

        public ListAccountComponent build() {
            // Either missing piece fails here with its class name in the message, before any
            // injection can run.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (listAccountModule == null) {
                throw new IllegalStateException(ListAccountModule.class.getCanonicalName() + " must be set");
            }
            return new ListAccountComponent(this);
        }
    }
}
