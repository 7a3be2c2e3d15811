/*
 * Holds the splash view and builds its presenter from that view, the given mail and config
 * sources, and a new scheduler provider.
 */
package nl.branorio.checkforhotmail.module.splash;

import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class SplashModule {
    private final SplashContract.View view;

    public SplashModule(SplashContract.View view) {
        this.view = view;
    }

    SplashPresenter provideSplashPresenter(MailDataSource dataSource, AmosRepository amosRepository) {
        // Each call returns a separate presenter bound to the same stored view.
        return new SplashPresenter(view, new SchedulerProvider(), dataSource, amosRepository);
    }
}
