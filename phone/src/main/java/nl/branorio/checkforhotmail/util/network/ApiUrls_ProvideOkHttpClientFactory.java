/*
 * Gives Dagger the HTTP client: each get calls the module, which builds a new client with connect,
 * read and write timeouts in seconds from Constant and the query-splitting, local-server
 * interceptor.
 */
package nl.branorio.checkforhotmail.util.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Dagger factory. Each get asks the module for a new client; the component keeps one.
 */
public final class ApiUrls_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final ApiUrls module;

    public ApiUrls_ProvideOkHttpClientFactory(final ApiUrls module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        // A null client throws here with this message.
        return Preconditions.checkNotNull(module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(final ApiUrls module) {
        return new ApiUrls_ProvideOkHttpClientFactory(module);
    }
}
