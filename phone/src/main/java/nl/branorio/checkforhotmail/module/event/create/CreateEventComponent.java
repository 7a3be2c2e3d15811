/*
 * Builds the presenter of CreateEventActivity by hand, in the shape of a Dagger component. A
 * Builder collects the app-wide component and the screen's module, and build checks that both were
 * given. inject then asks the module for a presenter backed by the app component's mail
 * repository. Callers must call builder(), set both parts, build, and inject before the activity
 * uses its presenter.
 */
package nl.branorio.checkforhotmail.module.event.create;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class CreateEventComponent {
    private final AppComponent appComponent;
    private final CreateEventModule createEventModule;

    private CreateEventComponent(Builder builder) {
        appComponent = builder.appComponent;
        createEventModule = builder.createEventModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(CreateEventActivity target) {
        target.presenter = createEventModule.provideCreateEventPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private CreateEventModule createEventModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder createEventModule(CreateEventModule createEventModule) {
            this.createEventModule = Preconditions.checkNotNull(createEventModule);
            return this;
        }

        public CreateEventComponent build() {
            // A setter that was never called fails here with the missing type's name; the setters
            // themselves already refuse null through checkNotNull.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (createEventModule == null) {
                throw new IllegalStateException(CreateEventModule.class.getCanonicalName() + " must be set");
            }
            return new CreateEventComponent(this);
        }
    }
}
