/*
 * Builds the wiring of the swipe-actions setting screen. The builder gathers an AppComponent and a
 * SwipeActionsModule, build throws an IllegalStateException for a missing part, and inject gives
 * the activity a presenter the module makes from the app component's mail repository. Set both
 * parts, build, then inject.
 */
package nl.branorio.checkforhotmail.module.setting.swipeactions;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class SwipeActionsComponent {
    private final AppComponent appComponent;
    private final SwipeActionsModule swipeActionsModule;

    /**
     * Only build calls this, after its checks, so both fields are set.
     */
    private SwipeActionsComponent(Builder builder) {
        appComponent = builder.appComponent;
        swipeActionsModule = builder.swipeActionsModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(SwipeActionsSettingActivity target) {
        target.presenter = swipeActionsModule.provideSwipeActionsPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private SwipeActionsModule swipeActionsModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null part throws a NullPointerException at this setter, before build or inject.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder swipeActionsModule(SwipeActionsModule swipeActionsModule) {
            this.swipeActionsModule = Preconditions.checkNotNull(swipeActionsModule);
            return this;
        }

        public SwipeActionsComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (swipeActionsModule == null) {
                throw new IllegalStateException(SwipeActionsModule.class.getCanonicalName() + " must be set");
            }
            return new SwipeActionsComponent(this);
        }
    }
}
