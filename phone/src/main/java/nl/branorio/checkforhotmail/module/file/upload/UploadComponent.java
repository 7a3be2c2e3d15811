package nl.branorio.checkforhotmail.module.file.upload;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class UploadComponent {
    private final AppComponent appComponent;
    private final UploadModule uploadModule;

    private UploadComponent(Builder builder) {
        appComponent = builder.appComponent;
        uploadModule = builder.uploadModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(UploadToOneDriveActivity target) {
        target.presenter = uploadModule.provideUploadPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private UploadModule uploadModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder uploadModule(UploadModule uploadModule) {
            this.uploadModule = Preconditions.checkNotNull(uploadModule);
            return this;
        }

        public UploadComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (uploadModule == null) {
                throw new IllegalStateException(UploadModule.class.getCanonicalName() + " must be set");
            }
            return new UploadComponent(this);
        }
    }
}
