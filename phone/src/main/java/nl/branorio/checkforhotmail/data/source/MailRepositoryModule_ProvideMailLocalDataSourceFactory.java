/*
 * Produces the local MailDataSource on demand by calling MailRepositoryModule with a Context taken
 * from a Provider. The Context is fetched at each get rather than at construction. Each get calls
 * the module again, so it yields a new MailLocalDataSource every time, and a null result from the
 * module becomes a NullPointerException.
 */
package nl.branorio.checkforhotmail.data.source;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import javax.inject.Provider;

public final class MailRepositoryModule_ProvideMailLocalDataSourceFactory
        implements Factory<MailDataSource> {
    private final MailRepositoryModule module;

    private final Provider<Context> contextProvider;

    public MailRepositoryModule_ProvideMailLocalDataSourceFactory(
            MailRepositoryModule module, Provider<Context> contextProvider) {
        // These asserts run only when the JVM has assertions enabled. Otherwise a null module or
        // provider fails later, inside get().
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public MailDataSource get() {
        return Preconditions.checkNotNull(
                module.provideMailLocalDataSource(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static creator that does nothing beyond calling the constructor with the same two arguments.
     */
    public static Factory<MailDataSource> create(
            MailRepositoryModule module, Provider<Context> contextProvider) {
        return new MailRepositoryModule_ProvideMailLocalDataSourceFactory(module, contextProvider);
    }
}
