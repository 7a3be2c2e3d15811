/*
 * Builds a MailRepository from a local and a remote mail data source, which share the
 * MailDataSource type and are told apart only by argument position. Each get() creates a new
 * repository and pulls fresh values from both providers.
 */
package nl.branorio.checkforhotmail.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MailRepository_Factory implements Factory<MailRepository> {
    private final Provider<MailDataSource> mailLocalDataSourceProvider;
    private final Provider<MailDataSource> mailRemoteDataSourceProvider;

    /**
     * Both parameters have the same type, so swapping the arguments still compiles but hands the
     * repository its sources the wrong way round.
     */
    public MailRepository_Factory(Provider<MailDataSource> mailLocalDataSourceProvider,
                                  Provider<MailDataSource> mailRemoteDataSourceProvider) {
        assert mailLocalDataSourceProvider != null;
        this.mailLocalDataSourceProvider = mailLocalDataSourceProvider;
        assert mailRemoteDataSourceProvider != null;
        this.mailRemoteDataSourceProvider = mailRemoteDataSourceProvider;
    }

    @Override
    public MailRepository get() {
        // The local source is passed first and the remote second, in the same order as the
        // constructor parameters.
        return new MailRepository(
                mailLocalDataSourceProvider.get(), mailRemoteDataSourceProvider.get());
    }

    public static Factory<MailRepository> create(
            Provider<MailDataSource> mailLocalDataSourceProvider,
            Provider<MailDataSource> mailRemoteDataSourceProvider) {
        return new MailRepository_Factory(mailLocalDataSourceProvider, mailRemoteDataSourceProvider);
    }
}
