package nl.branorio.checkforhotmail.application;

import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailRepository;

/**
 * The app-wide component. AmosApplication builds the one instance through ComponentBuilder; each
 * screen's component takes it through `.appComponent(getAppComponent())` and reads what its
 * presenter needs from these methods. Every method answers the same instance on each call.
 */
public interface AppComponent {
    MailRepository getMailRepository();

    AmosRepository getAmosRepository();
}
