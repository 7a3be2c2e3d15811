package nl.branorio.checkforhotmail.service.syncaccount;

import java.util.Observable;

/**
 * Tells the open contact screens that the system account's contacts changed.
 */
public class SyncAccountObservable extends Observable {
    private static final SyncAccountObservable INSTANCE = new SyncAccountObservable();

    public static SyncAccountObservable getInstance() {
        return INSTANCE;
    }

    void changed(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
