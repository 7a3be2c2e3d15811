package nl.branorio.checkforhotmail.data.source;

import a.a.b_2;
import a.a.c_2;

import android.content.Context;

import javax.a.a_2;

public final class MailRepositoryModule_ProvideMailLocalDataSourceFactory
        implements b_2<MailDataSource> {
    private final MailRepositoryModule module;

    private final a_2<Context> contextProvider;

    public MailRepositoryModule_ProvideMailLocalDataSourceFactory(
            MailRepositoryModule module, a_2<Context> contextProvider) {
        // Java assert runs only with assertions enabled. Without them, null arguments are stored
        // with no check at this point.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public MailDataSource get() {
        // Every get asks the module again using the provider's current Context, so each call
        // yields a new local source.
        return c_2.a(
                module.provideMailLocalDataSource(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<MailDataSource> create(
            MailRepositoryModule module, a_2<Context> contextProvider) {
        return new MailRepositoryModule_ProvideMailLocalDataSourceFactory(module, contextProvider);
    }
}
