package nl.branorio.checkforhotmail.application;

import android.app.Application;
import android.content.Context;

/**
 * Provides the application as the Context that app-wide objects (the local data source) keep, so
 * none of them holds an Activity.
 */
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Context provideContext() {
        return application;
    }
}
