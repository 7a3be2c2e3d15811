/*
 * Wires the Mail tab. A Builder takes the app-wide component and the tab's module, build checks
 * that both are there, and inject sets the fragment's presenter to one the module creates from the
 * app component's mail repository. Setters, then build, then inject is the only order that works.
 */
package nl.branorio.checkforhotmail.module.contact.detail.mail;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ContactMailComponent {
    private final AppComponent appComponent;
    private final ContactMailModule contactMailModule;

    /**
     * Private; only Builder.build calls it, once both fields are known to be set.
     */
    private ContactMailComponent(Builder builder) {
        appComponent = builder.appComponent;
        contactMailModule = builder.contactMailModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ContactMailFragment target) {
        target.presenter = contactMailModule.provideContactMailPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ContactMailModule contactMailModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument throws a NullPointerException here, so build only has to catch parts
            // that were left unset.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder contactMailModule(ContactMailModule contactMailModule) {
            this.contactMailModule = Preconditions.checkNotNull(contactMailModule);
            return this;
        }

        public ContactMailComponent build() {
            // Throws IllegalStateException when appComponent was never given.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (contactMailModule == null) {
                throw new IllegalStateException(ContactMailModule.class.getCanonicalName() + " must be set");
            }
            return new ContactMailComponent(this);
        }
    }
}
