/*
 * Supplies the Amos API service to the Dagger graph. Each get asks clientProvider for a client and
 * has the module build a new Retrofit service on amosApiUrl with it, so any reuse of client or
 * service is decided outside this class.
 */
package nl.branorio.checkforhotmail.util.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import nl.branorio.checkforhotmail.data.api.AmosApiService;

/**
 * Dagger factory. Each get builds the service on the client its provider returns.
 */
public final class ApiUrls_ProvideAmosApiServiceFactory implements Factory<AmosApiService> {
    private final ApiUrls module;

    private final Provider<OkHttpClient> clientProvider;

    public ApiUrls_ProvideAmosApiServiceFactory(final ApiUrls module, final Provider<OkHttpClient> clientProvider) {
        assert module != null;
        this.module = module;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public AmosApiService get() {
        // A null from the module throws NullPointerException with this message, so it never
        // reaches an injection site.
        return Preconditions.checkNotNull(module.provideAmosApiService(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AmosApiService> create(final ApiUrls module, final Provider<OkHttpClient> clientProvider) {
        return new ApiUrls_ProvideAmosApiServiceFactory(module, clientProvider);
    }
}
