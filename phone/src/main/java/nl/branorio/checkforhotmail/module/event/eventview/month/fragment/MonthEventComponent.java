/*
 * Connects the month pager fragment to a presenter: the app component supplies the mail repository
 * and the month module builds the presenter around the fragment. The builder's setters reject null
 * right away, and build refuses to finish while either part is missing.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.fragment;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class MonthEventComponent {
    private final AppComponent appComponent;
    private final MonthEventModule monthEventModule;

    private MonthEventComponent(Builder builder) {
        appComponent = builder.appComponent;
        monthEventModule = builder.monthEventModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(MonthEventFragment target) {
        // Each call overwrites the fragment's presenter field; the new presenter's month list
        // stays empty until its setupMonths runs.
        target.presenter = monthEventModule.provideMonthEventPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private MonthEventModule monthEventModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder monthEventModule(MonthEventModule monthEventModule) {
            this.monthEventModule = Preconditions.checkNotNull(monthEventModule);
            return this;
        }

        /**
         * Throws IllegalStateException naming whichever part is unset, the app component checked
         * first.
         */
        public MonthEventComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (monthEventModule == null) {
                throw new IllegalStateException(MonthEventModule.class.getCanonicalName() + " must be set");
            }
            return new MonthEventComponent(this);
        }
    }
}
