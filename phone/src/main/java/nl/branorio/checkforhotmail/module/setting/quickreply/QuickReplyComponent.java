/*
 * Builds the quick-reply screen's wiring. The builder collects an AppComponent and a
 * QuickReplyModule, and build refuses to finish unless both were given. inject then asks the
 * module for a presenter fed with the app component's mail repository and puts it in the
 * activity's presenter field. The call order is builder, both setters, build, then inject.
 */
package nl.branorio.checkforhotmail.module.setting.quickreply;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class QuickReplyComponent {
    private final AppComponent appComponent;
    private final QuickReplyModule quickReplyModule;

    /**
     * Only build calls this private constructor, and only after checking both parts, so neither
     * field is ever null here.
     */
    private QuickReplyComponent(Builder builder) {
        appComponent = builder.appComponent;
        quickReplyModule = builder.quickReplyModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(QuickReplyActivity target) {
        target.presenter = quickReplyModule.provideQuickReplyPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private QuickReplyModule quickReplyModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // Preconditions.checkNotNull throws a NullPointerException on null, so a null part
            // fails at this setter rather than later inside inject.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder quickReplyModule(QuickReplyModule quickReplyModule) {
            this.quickReplyModule = Preconditions.checkNotNull(quickReplyModule);
            return this;
        }

        public QuickReplyComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (quickReplyModule == null) {
                throw new IllegalStateException(QuickReplyModule.class.getCanonicalName() + " must be set");
            }
            return new QuickReplyComponent(this);
        }
    }
}
