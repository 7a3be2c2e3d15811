/*
 * Wires the contact detail screen by hand. A builder takes the app component and the contact
 * detail module, and inject asks the module for a presenter built from the app component's mail
 * repository, then assigns it to the activity's presenter field. build refuses to run until both
 * parts are set.
 */
package nl.branorio.checkforhotmail.module.contact.detail;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ContactDetailComponent {
    private final AppComponent appComponent;
    private final ContactDetailModule contactDetailModule;

    private ContactDetailComponent(Builder builder) {
        appComponent = builder.appComponent;
        contactDetailModule = builder.contactDetailModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ContactDetailActivity target) {
        target.presenter = contactDetailModule.provideContactDetailPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ContactDetailModule contactDetailModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // Preconditions.checkNotNull throws a NullPointerException immediately, so a null
            // value never reaches build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder contactDetailModule(ContactDetailModule contactDetailModule) {
            this.contactDetailModule = Preconditions.checkNotNull(contactDetailModule);
            return this;
        }

        public ContactDetailComponent build() {
            // A part whose setter was never called makes build throw an IllegalStateException
            // naming the missing type, instead of producing a component that would fail later in
            // inject.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (contactDetailModule == null) {
                throw new IllegalStateException(ContactDetailModule.class.getCanonicalName() + " must be set");
            }
            return new ContactDetailComponent(this);
        }
    }
}
