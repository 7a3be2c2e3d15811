/*
 * Builds the wiring of the event-reminder setting screen. Its builder takes an AppComponent and a
 * ReminderEventModule, build throws an IllegalStateException naming whichever part is still
 * missing, and inject assigns the activity a presenter made by the module from the app component's
 * mail repository. Setters, build and inject must run in that order.
 */
package nl.branorio.checkforhotmail.module.setting.reminderevent;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ReminderEventComponent {
    private final AppComponent appComponent;
    private final ReminderEventModule reminderEventModule;

    /**
     * Private and called only from build, which has checked both parts, so neither field is null.
     */
    private ReminderEventComponent(Builder builder) {
        appComponent = builder.appComponent;
        reminderEventModule = builder.reminderEventModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ReminderEventActivity target) {
        target.presenter = reminderEventModule.provideReminderEventPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ReminderEventModule reminderEventModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument throws a NullPointerException here, at once, instead of surfacing
            // later in inject.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder reminderEventModule(ReminderEventModule reminderEventModule) {
            this.reminderEventModule = Preconditions.checkNotNull(reminderEventModule);
            return this;
        }

        public ReminderEventComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (reminderEventModule == null) {
                throw new IllegalStateException(ReminderEventModule.class.getCanonicalName() + " must be set");
            }
            return new ReminderEventComponent(this);
        }
    }
}
