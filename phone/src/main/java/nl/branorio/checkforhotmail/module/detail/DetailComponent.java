/*
 * Puts a DetailPresenter into MailDetailActivity: the Builder takes the app component and a
 * DetailModule, build refuses to run without either, and inject asks the module for a presenter on
 * the app component's mail repository.
 */
package nl.branorio.checkforhotmail.module.detail;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class DetailComponent {
    private final AppComponent appComponent;
    private final DetailModule detailModule;

    private DetailComponent(Builder builder) {
        appComponent = builder.appComponent;
        detailModule = builder.detailModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(MailDetailActivity target) {
        target.presenter = detailModule.provideDetailPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private DetailModule detailModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument throws a NullPointerException here, not later at build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder detailModule(DetailModule detailModule) {
            this.detailModule = Preconditions.checkNotNull(detailModule);
            return this;
        }

        public DetailComponent build() {
            // Both parts are required; the exception names the class of the one never set, so
            // inject never meets a null field.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (detailModule == null) {
                throw new IllegalStateException(DetailModule.class.getCanonicalName() + " must be set");
            }
            return new DetailComponent(this);
        }
    }
}
