/*
 * Wires the contacts list screen. A Builder collects the app-wide component and the screen's
 * module, build insists on both, and inject sets the activity's presenter to one the module makes
 * from the app component's mail repository. The component exists only through build, so inject
 * always has both parts.
 */
package nl.branorio.checkforhotmail.module.contact.list;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ContactListComponent {
    private final AppComponent appComponent;
    private final ContactListModule contactListModule;

    /**
     * Only Builder.build reaches this private constructor, after both null checks.
     */
    private ContactListComponent(Builder builder) {
        appComponent = builder.appComponent;
        contactListModule = builder.contactListModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ContactsActivity target) {
        target.presenter = contactListModule.provideContactListPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ContactListModule contactListModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws a NullPointerException on null, so a null argument fails at the
            // call.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder contactListModule(ContactListModule contactListModule) {
            this.contactListModule = Preconditions.checkNotNull(contactListModule);
            return this;
        }

        public ContactListComponent build() {
            // Throws IllegalStateException when a part was never set before build.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (contactListModule == null) {
                throw new IllegalStateException(ContactListModule.class.getCanonicalName() + " must be set");
            }
            return new ContactListComponent(this);
        }
    }
}
