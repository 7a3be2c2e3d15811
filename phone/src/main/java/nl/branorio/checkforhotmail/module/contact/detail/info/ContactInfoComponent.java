/*
 * Wires the Info tab. The Builder gathers the app-wide component and the tab's module, build
 * throws unless both are present, and inject sets the fragment's presenter to one the module makes
 * from the app component's mail repository. Build must come before inject, since the constructor
 * is private.
 */
package nl.branorio.checkforhotmail.module.contact.detail.info;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ContactInfoComponent {
    private final AppComponent appComponent;
    private final ContactInfoModule contactInfoModule;

    /**
     * Reached only from build, so both fields are known to be non-null here.
     */
    private ContactInfoComponent(Builder builder) {
        appComponent = builder.appComponent;
        contactInfoModule = builder.contactInfoModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ContactInfoFragment target) {
        target.presenter = contactInfoModule.provideContactInfoPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ContactInfoModule contactInfoModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull makes a null argument throw a NullPointerException at once.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder contactInfoModule(ContactInfoModule contactInfoModule) {
            this.contactInfoModule = Preconditions.checkNotNull(contactInfoModule);
            return this;
        }

        public ContactInfoComponent build() {
            // Throws IllegalStateException naming the part that was never set.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (contactInfoModule == null) {
                throw new IllegalStateException(ContactInfoModule.class.getCanonicalName() + " must be set");
            }
            return new ContactInfoComponent(this);
        }
    }
}
