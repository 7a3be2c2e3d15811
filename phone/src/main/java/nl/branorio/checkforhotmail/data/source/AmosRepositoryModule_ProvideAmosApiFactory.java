/*
 * Dagger factory that, on each get, takes an AmosApiService from its provider, passes it to
 * AmosRepositoryModule.provideAmosApi and rejects a null result.
 */
package nl.branorio.checkforhotmail.data.source;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.branorio.checkforhotmail.data.api.AmosApiService;

public final class AmosRepositoryModule_ProvideAmosApiFactory implements Factory<AmosApiSource> {
    private final AmosRepositoryModule module;

    private final Provider<AmosApiService> amosApiServiceProvider;

    public AmosRepositoryModule_ProvideAmosApiFactory(final AmosRepositoryModule module, final Provider<AmosApiService> amosApiServiceProvider) {
        super();
        // These null checks run only when Java assertions are enabled.
        assert module != null;
        this.module = module;
        assert amosApiServiceProvider != null;
        this.amosApiServiceProvider = amosApiServiceProvider;
    }

    @Override
    public AmosApiSource get() {
        // A null from the module throws NullPointerException with this message instead of being
        // returned.
        return Preconditions.checkNotNull(module.provideAmosApi(amosApiServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AmosApiSource> create(final AmosRepositoryModule module, final Provider<AmosApiService> amosApiServiceProvider) {
        return new AmosRepositoryModule_ProvideAmosApiFactory(module, amosApiServiceProvider);
    }
}
