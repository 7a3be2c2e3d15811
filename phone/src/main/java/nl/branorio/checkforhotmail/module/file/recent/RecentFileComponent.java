/*
 * Hand-written Dagger-style component for the recent-files screen and its pages: a Builder
 * collects the app component and a RecentFileModule, refusing null and failing build until both
 * are set, and each inject fills the target's presenter from the module.
 */
package nl.branorio.checkforhotmail.module.file.recent;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;
import nl.branorio.checkforhotmail.module.file.recent.fragment.RecentFileFragment;

public final class RecentFileComponent {
    private final AppComponent appComponent;
    private final RecentFileModule recentFileModule;

    private RecentFileComponent(Builder builder) {
        appComponent = builder.appComponent;
        recentFileModule = builder.recentFileModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(RecentFileActivity target) {
        target.presenter = recentFileModule.provideRecentFilePresenter(appComponent.getMailRepository());
    }

    public void inject(RecentFileFragment target) {
        // The fragment is served by the same provider as the activity, so both presenter fields
        // take the type that provideRecentFilePresenter returns.
        target.presenter = recentFileModule.provideRecentFilePresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private RecentFileModule recentFileModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder recentFileModule(RecentFileModule recentFileModule) {
            this.recentFileModule = Preconditions.checkNotNull(recentFileModule);
            return this;
        }

        /**
         * The constructor is private and reached only from here, so these checks guarantee both
         * fields for every inject.
         */
        public RecentFileComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (recentFileModule == null) {
                throw new IllegalStateException(RecentFileModule.class.getCanonicalName() + " must be set");
            }
            return new RecentFileComponent(this);
        }
    }
}
