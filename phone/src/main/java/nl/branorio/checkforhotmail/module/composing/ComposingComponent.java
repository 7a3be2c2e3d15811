/*
 * Wires the composing screen by hand. A builder takes the app component and the composing module,
 * and inject asks the module for a ComposingPresenter built from the app component's mail
 * repository, then stores it in the activity's presenter field. Both parts must be given before
 * build is called.
 */
package nl.branorio.checkforhotmail.module.composing;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ComposingComponent {
    private final AppComponent appComponent;
    private final ComposingModule composingModule;

    private ComposingComponent(Builder builder) {
        appComponent = builder.appComponent;
        composingModule = builder.composingModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ComposingActivity target) {
        target.presenter = composingModule.provideComposingPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ComposingModule composingModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            // Preconditions.checkNotNull throws a NullPointerException at once, so a null value
            // never reaches build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder composingModule(ComposingModule composingModule) {
            this.composingModule = Preconditions.checkNotNull(composingModule);
            return this;
        }

        public ComposingComponent build() {
            // A part whose setter was never called makes build fail with an IllegalStateException
            // that names the missing type.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (composingModule == null) {
                throw new IllegalStateException(ComposingModule.class.getCanonicalName() + " must be set");
            }
            return new ComposingComponent(this);
        }
    }
}
