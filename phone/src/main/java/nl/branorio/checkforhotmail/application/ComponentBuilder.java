/*
 * Wires the app's data layer together: build checks the modules and fills in missing ones, the
 * constructor runs initialize once, and initialize chains the providers so each is made from
 * providers assigned before it. Nothing is built until a getter is first called. getMailRepository
 * then pulls in the context, local source, HTTP client, the five mail services and the remote
 * source, while getAmosRepository pulls in the client and the Amos service. Every service provider
 * is given the one OkHttpClient provider, so both repositories run on one client.
 */
package nl.branorio.checkforhotmail.application;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import nl.branorio.checkforhotmail.data.api.AmosApiService;
import nl.branorio.checkforhotmail.data.api.GmailApiService;
import nl.branorio.checkforhotmail.data.api.GmailAuthService;
import nl.branorio.checkforhotmail.data.api.OneDriveApiService;
import nl.branorio.checkforhotmail.data.api.OutlookApiService;
import nl.branorio.checkforhotmail.data.api.OutlookAuthService;
import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.AmosRepositoryModule;
import nl.branorio.checkforhotmail.data.source.AmosRepositoryModule_ProvideAmosApiFactory;
import nl.branorio.checkforhotmail.data.source.AmosRepository_Factory;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.data.source.MailRepositoryModule;
import nl.branorio.checkforhotmail.data.source.MailRepositoryModule_ProvideMailLocalDataSourceFactory;
import nl.branorio.checkforhotmail.data.source.MailRepositoryModule_ProvideMailRemoteDataSourceFactory;
import nl.branorio.checkforhotmail.data.source.MailRepository_Factory;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.network.ApiUrls_ProvideAmosApiServiceFactory;
import nl.branorio.checkforhotmail.util.network.ApiUrls_ProvideGmailApiServiceFactory;
import nl.branorio.checkforhotmail.util.network.ApiUrls_ProvideGmailAuthServiceFactory;
import nl.branorio.checkforhotmail.util.network.ApiUrls_ProvideOkHttpClientFactory;
import nl.branorio.checkforhotmail.util.network.ApiUrls_ProvideOneDriveApiServiceFactory;
import nl.branorio.checkforhotmail.util.network.ApiUrls_ProvideOutlookApiServiceFactory;
import nl.branorio.checkforhotmail.util.network.ApiUrls_ProvideOutlookAuthServiceFactory;

/**
 * The generated component (DaggerAppComponent) under the name AmosApplication calls. Everything it
 * provides is app-wide: DoubleCheck keeps the first instance, so there is one client, one of each
 * service, one pair of sources and one of each repository.
 */
public final class ComponentBuilder implements AppComponent {
    /**
     * Wrapped like every field here so the first answer is kept; only the local data source takes
     * the context.
     */
    private Provider<Context> provideContextProvider;

    private Provider<MailDataSource> provideMailLocalDataSourceProvider;

    /**
     * One client for all six API services below; their factories receive this provider rather than
     * a client.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<OutlookAuthService> provideOutlookAuthServiceProvider;

    private Provider<OutlookApiService> provideOutlookApiServiceProvider;

    private Provider<OneDriveApiService> provideOneDriveApiServiceProvider;

    private Provider<GmailAuthService> provideGmailAuthServiceProvider;

    private Provider<GmailApiService> provideGmailApiServiceProvider;

    /**
     * Built from all five mail service providers: the two Outlook ones, OneDrive and the two Gmail
     * ones.
     */
    private Provider<MailDataSource> provideMailRemoteDataSourceProvider;

    private Provider<MailRepository> mailRepositoryProvider;

    private Provider<AmosApiService> provideAmosApiServiceProvider;

    private Provider<AmosRepository> amosRepositoryProvider;

    /**
     * Private: only Builder.build creates the component, after it has checked and completed the
     * modules.
     */
    private ComponentBuilder(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: each provider is read from a field assigned above it, and a field used before
     * its assignment would still be null and be passed into a factory as such.
     */
    private void initialize(final Builder builder) {
        this.provideContextProvider =
                DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
        this.provideMailLocalDataSourceProvider =
                DoubleCheck.provider(MailRepositoryModule_ProvideMailLocalDataSourceFactory.create(
                        builder.mailRepositoryModule, provideContextProvider));
        // No dependencies: the client is built from ApiUrls alone.
        this.provideOkHttpClientProvider =
                DoubleCheck.provider(ApiUrls_ProvideOkHttpClientFactory.create(builder.apiUrls));
        this.provideOutlookAuthServiceProvider =
                DoubleCheck.provider(ApiUrls_ProvideOutlookAuthServiceFactory.create(
                        builder.apiUrls, provideOkHttpClientProvider));
        this.provideOutlookApiServiceProvider =
                DoubleCheck.provider(ApiUrls_ProvideOutlookApiServiceFactory.create(
                        builder.apiUrls, provideOkHttpClientProvider));
        this.provideOneDriveApiServiceProvider =
                DoubleCheck.provider(ApiUrls_ProvideOneDriveApiServiceFactory.create(
                        builder.apiUrls, provideOkHttpClientProvider));
        this.provideGmailAuthServiceProvider =
                DoubleCheck.provider(ApiUrls_ProvideGmailAuthServiceFactory.create(
                        builder.apiUrls, provideOkHttpClientProvider));
        this.provideGmailApiServiceProvider =
                DoubleCheck.provider(ApiUrls_ProvideGmailApiServiceFactory.create(
                        builder.apiUrls, provideOkHttpClientProvider));
        this.provideMailRemoteDataSourceProvider =
                DoubleCheck.provider(MailRepositoryModule_ProvideMailRemoteDataSourceFactory.create(
                        builder.mailRepositoryModule,
                        provideOutlookAuthServiceProvider,
                        provideOutlookApiServiceProvider,
                        provideOneDriveApiServiceProvider,
                        provideGmailAuthServiceProvider,
                        provideGmailApiServiceProvider));
        // The repository gets both sources as providers; both are wrapped, so it sees the same
        // local and remote source as any later user.
        this.mailRepositoryProvider =
                DoubleCheck.provider(MailRepository_Factory.create(
                        provideMailLocalDataSourceProvider, provideMailRemoteDataSourceProvider));
        // Uses the same client provider as the mail services, so Amos calls share the one client.
        this.provideAmosApiServiceProvider =
                DoubleCheck.provider(ApiUrls_ProvideAmosApiServiceFactory.create(
                        builder.apiUrls, provideOkHttpClientProvider));
        // The Amos API factory alone is left unwrapped; it is reached only through the repository
        // provider, which DoubleCheck wraps.
        this.amosRepositoryProvider =
                DoubleCheck.provider(AmosRepository_Factory.create(
                        AmosRepositoryModule_ProvideAmosApiFactory.create(
                                builder.amosRepositoryModule, provideAmosApiServiceProvider)));
    }

    @Override
    public MailRepository getMailRepository() {
        // The first call builds the mail chain from context and client up; later calls return the
        // kept repository.
        return mailRepositoryProvider.get();
    }

    @Override
    public AmosRepository getAmosRepository() {
        // Builds only the client, the Amos service and the repository; the mail chain is not
        // touched.
        return amosRepositoryProvider.get();
    }

    /**
     * Holds the modules until build; each is read only once, by initialize.
     */
    public static final class Builder {
        private AppModule appModule;

        private ApiUrls apiUrls;

        private MailRepositoryModule mailRepositoryModule;

        private AmosRepositoryModule amosRepositoryModule;

        private Builder() {
        }

        /**
         * AppModule and ApiUrls take arguments, so they must be set; the two repository modules
         * take none and are made here when not set.
         */
        public AppComponent build() {
            // Checked here so a missing module fails at build, naming the module, rather than
            // later inside a provider's get.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (apiUrls == null) {
                throw new IllegalStateException(ApiUrls.class.getCanonicalName() + " must be set");
            }
            if (mailRepositoryModule == null) {
                this.mailRepositoryModule = new MailRepositoryModule();
            }
            if (amosRepositoryModule == null) {
                this.amosRepositoryModule = new AmosRepositoryModule();
            }
            return new ComponentBuilder(this);
        }

        public Builder appModule(AppModule appModule) {
            // checkNotNull throws at once for null, so the setters never store null and build only
            // sees null for a module never set.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public Builder apiUrls(ApiUrls apiUrls) {
            this.apiUrls = Preconditions.checkNotNull(apiUrls);
            return this;
        }

        public Builder mailRepositoryModule(MailRepositoryModule mailRepositoryModule) {
            // Lets a caller pass its own mail module; otherwise build makes a default one.
            this.mailRepositoryModule = Preconditions.checkNotNull(mailRepositoryModule);
            return this;
        }
    }
}
