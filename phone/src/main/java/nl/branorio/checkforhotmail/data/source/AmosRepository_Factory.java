/*
 * Dagger factory that builds a new AmosRepository on each get from whatever AmosApiSource the
 * provider returns. The static create method is its entry point.
 */
package nl.branorio.checkforhotmail.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AmosRepository_Factory implements Factory<AmosRepository> {
    private final Provider<AmosApiSource> amosApiSourceProvider;

    public AmosRepository_Factory(final Provider<AmosApiSource> amosApiSourceProvider) {
        super();
        assert amosApiSourceProvider != null;
        this.amosApiSourceProvider = amosApiSourceProvider;
    }

    @Override
    public AmosRepository get() {
        // Can reach the package-private constructor because it is in the same package. A null
        // source throws there.
        return new AmosRepository(amosApiSourceProvider.get());
    }

    public static Factory<AmosRepository> create(final Provider<AmosApiSource> amosApiSourceProvider) {
        return new AmosRepository_Factory(amosApiSourceProvider);
    }
}
