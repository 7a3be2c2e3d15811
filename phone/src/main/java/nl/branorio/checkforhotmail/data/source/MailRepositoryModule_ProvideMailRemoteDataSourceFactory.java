/*
 * Supplies the remote mail data source to the dependency graph by passing one instance from each
 * of five service providers to the module's provideMailRemoteDataSource method. The factory keeps
 * the module and the five providers. Every get() call asks each provider again, in the order of
 * the method's parameters, so whether instances are shared depends on how those providers are
 * scoped. A null result from the module becomes a NullPointerException instead of being handed on.
 */
package nl.branorio.checkforhotmail.data.source;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import javax.inject.Provider;

import nl.branorio.checkforhotmail.data.api.GmailApiService;
import nl.branorio.checkforhotmail.data.api.GmailAuthService;
import nl.branorio.checkforhotmail.data.api.OneDriveApiService;
import nl.branorio.checkforhotmail.data.api.OutlookApiService;
import nl.branorio.checkforhotmail.data.api.OutlookAuthService;

public final class MailRepositoryModule_ProvideMailRemoteDataSourceFactory implements Factory<MailDataSource> {
    /**
     * Module whose provides method does the actual construction; every get() is delegated to it.
     */
    private final MailRepositoryModule module;
    private final Provider<OutlookAuthService> outlookAuthProvider;
    private final Provider<OutlookApiService> outlookApiProvider;
    private final Provider<OneDriveApiService> oneDriveApiProvider;
    private final Provider<GmailAuthService> gmailAuthProvider;
    private final Provider<GmailApiService> gmailApiProvider;

    public MailRepositoryModule_ProvideMailRemoteDataSourceFactory(MailRepositoryModule module,
                                                                   Provider<OutlookAuthService> outlookAuthProvider,
                                                                   Provider<OutlookApiService> outlookApiProvider,
                                                                   Provider<OneDriveApiService> oneDriveApiProvider,
                                                                   Provider<GmailAuthService> gmailAuthProvider,
                                                                   Provider<GmailApiService> gmailApiProvider) {
        // These assert checks run only when Java assertions are enabled; with them off, a null
        // argument is stored as is and fails with a NullPointerException at the first get().
        assert module != null;
        this.module = module;
        assert outlookAuthProvider != null;
        this.outlookAuthProvider = outlookAuthProvider;
        assert outlookApiProvider != null;
        this.outlookApiProvider = outlookApiProvider;
        assert oneDriveApiProvider != null;
        this.oneDriveApiProvider = oneDriveApiProvider;
        assert gmailAuthProvider != null;
        this.gmailAuthProvider = gmailAuthProvider;
        assert gmailApiProvider != null;
        this.gmailApiProvider = gmailApiProvider;
    }

    @Override
    public MailDataSource get() {
        // The five provider get() calls are evaluated left to right before the module call, and
        // checkNotNull throws a NullPointerException with this message if the module returns null.
        return checkNotNull(
                module.provideMailRemoteDataSource(
                        outlookAuthProvider.get(), outlookApiProvider.get(),oneDriveApiProvider.get(),
                        gmailAuthProvider.get(),gmailApiProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry that does the same as the constructor and returns the factory as a Factory.
     */
    public static Factory<MailDataSource> create(
            MailRepositoryModule module,
            Provider<OutlookAuthService> outlookAuthProvider,
            Provider<OutlookApiService> outlookApiProvider,
            Provider<OneDriveApiService> oneDriveApiProvider,
            Provider<GmailAuthService> gmailAuthProvider,
            Provider<GmailApiService> gmailApiProvider) {
        return new MailRepositoryModule_ProvideMailRemoteDataSourceFactory(
                module, outlookAuthProvider, outlookApiProvider,oneDriveApiProvider
                , gmailAuthProvider, gmailApiProvider);
    }
}
