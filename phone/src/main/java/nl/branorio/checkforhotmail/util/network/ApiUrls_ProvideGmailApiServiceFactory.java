/*
 * Dagger binding for the Gmail API service. Each get fetches a client from clientProvider and
 * passes it to the module, which builds a service on gmailApiUrl with the null-on-empty,
 * plain-string and JSON converters, in that order.
 */
package nl.branorio.checkforhotmail.util.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import nl.branorio.checkforhotmail.data.api.GmailApiService;

/**
 * Dagger factory. Each get builds the service on the client its provider returns.
 */
public final class ApiUrls_ProvideGmailApiServiceFactory implements Factory<GmailApiService> {
    private final ApiUrls module;

    private final Provider<OkHttpClient> clientProvider;

    public ApiUrls_ProvideGmailApiServiceFactory(final ApiUrls module, final Provider<OkHttpClient> clientProvider) {
        // These asserts run only with JVM assertions on; otherwise a null module or provider fails
        // later, in get.
        assert module != null;
        this.module = module;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public GmailApiService get() {
        return Preconditions.checkNotNull(module.provideGmailApiService(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<GmailApiService> create(final ApiUrls module, final Provider<OkHttpClient> clientProvider) {
        return new ApiUrls_ProvideGmailApiServiceFactory(module, clientProvider);
    }
}
