/*
 * Wires the Files tab. A Builder takes the app-wide component and the tab's module, build refuses
 * to go on unless both are set, and inject gives the fragment a presenter that the module builds
 * from the app component's mail repository. Set both parts, then build, then inject.
 */
package nl.branorio.checkforhotmail.module.contact.detail.file;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ContactFileComponent {
    private final AppComponent appComponent;
    private final ContactFileModule contactFileModule;

    /**
     * Private; only Builder.build reaches it, after checking that both fields are set.
     */
    private ContactFileComponent(Builder builder) {
        appComponent = builder.appComponent;
        contactFileModule = builder.contactFileModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ContactFileFragment target) {
        target.presenter = contactFileModule.provideContactFilePresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ContactFileModule contactFileModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument throws a NullPointerException here, before build is ever called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder contactFileModule(ContactFileModule contactFileModule) {
            this.contactFileModule = Preconditions.checkNotNull(contactFileModule);
            return this;
        }

        public ContactFileComponent build() {
            // Fails with IllegalStateException when the setter was never called.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (contactFileModule == null) {
                throw new IllegalStateException(ContactFileModule.class.getCanonicalName() + " must be set");
            }
            return new ContactFileComponent(this);
        }
    }
}
