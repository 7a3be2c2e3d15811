/*
 * Wires the calendar list fragment to its presenter: the builder holds an app component and a list
 * module, build refuses to finish until both are given, and inject stores a presenter made from
 * the app's mail repository in the fragment.
 */
package nl.branorio.checkforhotmail.module.event.eventview.list;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ListEventComponent {
    private final AppComponent appComponent;
    private final ListEventModule listEventModule;

    private ListEventComponent(Builder builder) {
        appComponent = builder.appComponent;
        listEventModule = builder.listEventModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ListEventFragment target) {
        // The module reads the fragment's activity field for the presenter's host, so the fragment
        // should be attached before this runs.
        target.presenter = listEventModule.provideListEventPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ListEventModule listEventModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder listEventModule(ListEventModule listEventModule) {
            this.listEventModule = Preconditions.checkNotNull(listEventModule);
            return this;
        }

        /**
         * Missing parts are checked in order, app component first, so only the first gap is named
         * in the IllegalStateException.
         */
        public ListEventComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (listEventModule == null) {
                throw new IllegalStateException(ListEventModule.class.getCanonicalName() + " must be set");
            }
            return new ListEventComponent(this);
        }
    }
}
