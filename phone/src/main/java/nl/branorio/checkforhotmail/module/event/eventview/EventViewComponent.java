/*
 * Builds the presenter for the calendar screen from the app component's mail repository and a
 * module that holds the screen's view. Both parts are given through the builder, which checks each
 * for null when set and checks that both were set when build is called; inject then assigns the
 * new presenter to the activity.
 */
package nl.branorio.checkforhotmail.module.event.eventview;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class EventViewComponent {
    private final AppComponent appComponent;
    private final EventViewModule eventViewModule;

    private EventViewComponent(Builder builder) {
        appComponent = builder.appComponent;
        eventViewModule = builder.eventViewModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(EventViewActivity target) {
        // Each call builds a separate presenter, so injecting twice gives two presenters with
        // their own view mode and calendar lists.
        target.presenter = eventViewModule.provideEventViewPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private EventViewModule eventViewModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            // Null is refused at once, so build only has to catch setters that were never called.
            return this;
        }

        public Builder eventViewModule(EventViewModule eventViewModule) {
            this.eventViewModule = Preconditions.checkNotNull(eventViewModule);
            return this;
        }

        public EventViewComponent build() {
            // Missing parts stop the build with the class name of the part that was left out.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (eventViewModule == null) {
                throw new IllegalStateException(EventViewModule.class.getCanonicalName() + " must be set");
            }
            return new EventViewComponent(this);
        }
    }
}
