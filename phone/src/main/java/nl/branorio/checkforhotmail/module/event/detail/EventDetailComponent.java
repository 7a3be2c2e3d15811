/*
 * Builds the presenter for the event detail screen from two parts: the app component, which
 * supplies the mail repository, and the module, which holds the view. Both builder setters must be
 * called before build, and inject then fills the activity's presenter field.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class EventDetailComponent {
    private final AppComponent appComponent;
    private final EventDetailModule eventDetailModule;

    private EventDetailComponent(Builder builder) {
        appComponent = builder.appComponent;
        eventDetailModule = builder.eventDetailModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(EventDetailActivity target) {
        // The repository comes from the app component while the view comes from the module that
        // the activity created with itself.
        target.presenter = eventDetailModule.provideEventDetailPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private EventDetailModule eventDetailModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument fails here at once instead of later inside build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder eventDetailModule(EventDetailModule eventDetailModule) {
            this.eventDetailModule = Preconditions.checkNotNull(eventDetailModule);
            return this;
        }

        public EventDetailComponent build() {
            // A setter that was never called makes build fail with the class name of the missing
            // part.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (eventDetailModule == null) {
                throw new IllegalStateException(EventDetailModule.class.getCanonicalName() + " must be set");
            }
            return new EventDetailComponent(this);
        }
    }
}
