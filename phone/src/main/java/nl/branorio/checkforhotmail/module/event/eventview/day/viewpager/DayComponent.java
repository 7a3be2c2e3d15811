/*
 * Wires a day page fragment to its presenter: the builder gathers an app component and a day
 * module, both required, and each inject call asks the module for a presenter on the app's mail
 * repository and puts it in the fragment's presenter field.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.viewpager;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class DayComponent {
    private final AppComponent appComponent;
    private final DayModule dayModule;

    private DayComponent(Builder builder) {
        appComponent = builder.appComponent;
        dayModule = builder.dayModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(DayFragment target) {
        // The module hands the fragment's activity field to the presenter as its host, so inject
        // belongs after that field is set.
        target.presenter = dayModule.provideDayPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private DayModule dayModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument fails here at once; build covers setters that were never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder dayModule(DayModule dayModule) {
            this.dayModule = Preconditions.checkNotNull(dayModule);
            return this;
        }

        public DayComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (dayModule == null) {
                throw new IllegalStateException(DayModule.class.getCanonicalName() + " must be set");
            }
            return new DayComponent(this);
        }
    }
}
