/*
 * Builds the injector for one month page: its builder takes an app component and a month module,
 * both required, and inject sets the page fragment's presenter to one the module builds over the
 * app's mail repository.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.viewpager;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class MonthComponent {
    private final AppComponent appComponent;
    private final MonthModule monthModule;

    private MonthComponent(Builder builder) {
        appComponent = builder.appComponent;
        monthModule = builder.monthModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(MonthFragment target) {
        // The module passes the fragment's activity as the presenter's host, so run this once the
        // fragment is attached; a second call swaps in a presenter with fresh state.
        target.presenter = monthModule.provideMonthPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private MonthModule monthModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder monthModule(MonthModule monthModule) {
            this.monthModule = Preconditions.checkNotNull(monthModule);
            return this;
        }

        public MonthComponent build() {
            // Only a builder whose setter was never called reaches these checks, since the setters
            // reject null.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (monthModule == null) {
                throw new IllegalStateException(MonthModule.class.getCanonicalName() + " must be set");
            }
            return new MonthComponent(this);
        }
    }
}
