/*
 * Wires the Events tab. A Builder collects the app-wide component and the tab's module, build
 * checks that both were given, and inject hands the fragment a presenter that the module makes
 * from the app component's mail repository. Both parts must be set before build, and inject can
 * only run on a built component.
 */
package nl.branorio.checkforhotmail.module.contact.detail.event;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ContactEventComponent {
    private final AppComponent appComponent;
    private final ContactEventModule contactEventModule;

    /**
     * Private, so the only way to make one is Builder.build, which has already checked that
     * neither field is null.
     */
    private ContactEventComponent(Builder builder) {
        appComponent = builder.appComponent;
        contactEventModule = builder.contactEventModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ContactEventFragment target) {
        target.presenter = contactEventModule.provideContactEventPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ContactEventModule contactEventModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // checkNotNull throws a NullPointerException on null, so a null argument fails at this
            // call and not later at build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder contactEventModule(ContactEventModule contactEventModule) {
            this.contactEventModule = Preconditions.checkNotNull(contactEventModule);
            return this;
        }

        public ContactEventComponent build() {
            // This check only catches a part that was never set, since the setters already reject
            // null.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (contactEventModule == null) {
                throw new IllegalStateException(ContactEventModule.class.getCanonicalName() + " must be set");
            }
            return new ContactEventComponent(this);
        }
    }
}
