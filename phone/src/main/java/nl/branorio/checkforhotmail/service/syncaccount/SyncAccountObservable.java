package nl.branorio.checkforhotmail.service.syncaccount;

import java.util.Observable;

/**
 * Tells the screens that show contacts (the contacts list) that the system's sync account
 * changed them. SyncAccountHandler reports each change.
 */
public class SyncAccountObservable extends Observable {

    private static SyncAccountObservable instance;

    public static synchronized SyncAccountObservable getInstance() {
        if (instance == null) {
            instance = new SyncAccountObservable();
        }
        return instance;
    }

    /** Every observer gets data in its update. */
    void notifyChanged(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
