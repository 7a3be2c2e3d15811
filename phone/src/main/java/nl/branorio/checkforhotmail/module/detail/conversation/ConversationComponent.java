/*
 * Puts a ConversationPresenter into a ConversationFragment: the Builder takes the app component
 * and a ConversationModule, build requires both, and inject has the module build a presenter on
 * the app component's mail repository.
 */
package nl.branorio.checkforhotmail.module.detail.conversation;

import dagger.internal.Preconditions;

import nl.branorio.checkforhotmail.application.AppComponent;

public final class ConversationComponent {
    private final AppComponent appComponent;
    private final ConversationModule conversationModule;

    private ConversationComponent(Builder builder) {
        appComponent = builder.appComponent;
        conversationModule = builder.conversationModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Each injection makes a new presenter. */
    public void inject(ConversationFragment target) {
        // The module passes the fragment's activity field as the presenter's view, so inject has
        // to run once that field is set; otherwise the presenter gets a null view.
        target.presenter = conversationModule.provideConversationPresenter(appComponent.getMailRepository());
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ConversationModule conversationModule;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder conversationModule(ConversationModule conversationModule) {
            this.conversationModule = Preconditions.checkNotNull(conversationModule);
            return this;
        }

        public ConversationComponent build() {
            // Either part left unset fails here with an IllegalStateException naming its class.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            if (conversationModule == null) {
                throw new IllegalStateException(ConversationModule.class.getCanonicalName() + " must be set");
            }
            return new ConversationComponent(this);
        }
    }
}
