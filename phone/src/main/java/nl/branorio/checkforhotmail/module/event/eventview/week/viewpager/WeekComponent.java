/*
 * Hand-written Dagger-style component that fills the presenter field of the week pager fragment
 * and of each week page. A Builder collects the app component and the week module, refusing nulls,
 * and build fails until both are set; each inject then asks the module for a presenter backed by
 * the app component's mail repository.
 */
package nl.branorio.checkforhotmail.module.event.eventview.week.viewpager;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;
import nl.branorio.checkforhotmail.module.event.eventview.week.fragment.WeekEventFragment;

/** Used by both the week pager (WeekEventFragment) and its pages (WeekFragment). */
public final class WeekComponent {
    private final AppComponent appComponent;
    private final WeekModule weekModule;

    private WeekComponent(Builder builder) {
        appComponent = builder.appComponent;
        weekModule = builder.weekModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(WeekEventFragment target) {
        // The module must have been made with the WeekEventFragment constructor, since only that
        // one sets the pager view this provider uses.
        target.presenter = weekModule.provideWeekEventPresenter(appComponent.getMailRepository());
    }

    public void inject(WeekFragment target) {
        // Likewise needs a module made with the WeekFragment constructor.
        target.presenter = weekModule.provideWeekPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private WeekModule weekModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder weekModule(WeekModule weekModule) {
            this.weekModule = Preconditions.checkNotNull(weekModule);
            return this;
        }

        /**
         * Both setters throw on null, so a field is still null here only when its setter was never
         * called.
         */
        public WeekComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (weekModule == null) {
                throw new IllegalStateException(WeekModule.class.getCanonicalName() + " must be set");
            }
            return new WeekComponent(this);
        }
    }
}
