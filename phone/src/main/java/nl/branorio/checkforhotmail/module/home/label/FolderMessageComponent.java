/*
 * Builds the folder list's injector by hand with Dagger's Preconditions. The Builder takes the app
 * component and the list's module: each setter rejects null at once, and build rejects whichever
 * was never set. inject then asks the module for a presenter over the app's mail repository and
 * assigns it to the fragment.
 */
package nl.branorio.checkforhotmail.module.home.label;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;
import nl.branorio.checkforhotmail.mvp.MvpFragment;

public final class FolderMessageComponent {
    private final AppComponent appComponent;
    private final FolderMessageModule folderMessageModule;

    /**
     * Reached only from build, so both fields are non-null here.
     */
    private FolderMessageComponent(Builder builder) {
        appComponent = builder.appComponent;
        folderMessageModule = builder.folderMessageModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each injection makes a new presenter. The list keeps it in its own field, which hides
     * MvpFragment's, so both are set.
     */
    public void inject(FolderMessageFragment target) {
        // Injecting again replaces the fragment's presenter with a new one, whose paging, filters
        // and selection start over.
        FolderMessagePresenter presenter = folderMessageModule.provideFolderMessagePresenter(appComponent.getMailRepository());
        target.presenter = presenter;
        ((MvpFragment<?, FolderMessagePresenter>) target).presenter = presenter;
    }

    public static final class Builder {
        private AppComponent appComponent;
        private FolderMessageModule folderMessageModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder folderMessageModule(FolderMessageModule folderMessageModule) {
            this.folderMessageModule = Preconditions.checkNotNull(folderMessageModule);
            return this;
        }

        public FolderMessageComponent build() {
            // The setters never store null, so a null field here means its setter was never
            // called.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (folderMessageModule == null) {
                throw new IllegalStateException(FolderMessageModule.class.getCanonicalName() + " must be set");
            }
            return new FolderMessageComponent(this);
        }
    }
}
