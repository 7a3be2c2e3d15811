/*
 * Assembles the presenter for the day fragment from the app component, which gives the mail
 * repository, and a module that creates the presenter. The builder takes both parts, refusing null
 * as each is set, and build fails unless both were set; inject then places a new presenter in the
 * fragment's presenter field.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.fragment;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class DayEventComponent {
    private final AppComponent appComponent;
    private final DayEventModule dayEventModule;

    private DayEventComponent(Builder builder) {
        appComponent = builder.appComponent;
        dayEventModule = builder.dayEventModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(DayEventFragment target) {
        // A new presenter is made on every call, with the repository taken from the app component.
        target.presenter = dayEventModule.provideDayEventPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private DayEventModule dayEventModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // Refusing null here means build only has to catch a setter that was skipped.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder dayEventModule(DayEventModule dayEventModule) {
            this.dayEventModule = Preconditions.checkNotNull(dayEventModule);
            return this;
        }

        public DayEventComponent build() {
            // A missing part stops the build with that part's class name in the message.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (dayEventModule == null) {
                throw new IllegalStateException(DayEventModule.class.getCanonicalName() + " must be set");
            }
            return new DayEventComponent(this);
        }
    }
}
