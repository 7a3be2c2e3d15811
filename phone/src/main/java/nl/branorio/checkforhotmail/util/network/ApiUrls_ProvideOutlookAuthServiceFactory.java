/*
 * Provides the Outlook auth service. Each get pulls a client from clientProvider and has the
 * module build a Retrofit service on outlookAuthUrl, where a response body of length zero becomes
 * null before the string and JSON converters are tried.
 */
package nl.branorio.checkforhotmail.util.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import nl.branorio.checkforhotmail.data.api.OutlookAuthService;

/**
 * Dagger factory. Each get builds the service on the client its provider returns.
 */
public final class ApiUrls_ProvideOutlookAuthServiceFactory implements Factory<OutlookAuthService> {
    private final ApiUrls module;

    private final Provider<OkHttpClient> clientProvider;

    public ApiUrls_ProvideOutlookAuthServiceFactory(final ApiUrls module, final Provider<OkHttpClient> clientProvider) {
        assert module != null;
        this.module = module;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public OutlookAuthService get() {
        // Preconditions.checkNotNull rejects a null service with a NullPointerException carrying
        // the message shown.
        return Preconditions.checkNotNull(module.provideOutlookAuthService(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OutlookAuthService> create(final ApiUrls module, final Provider<OkHttpClient> clientProvider) {
        return new ApiUrls_ProvideOutlookAuthServiceFactory(module, clientProvider);
    }
}
