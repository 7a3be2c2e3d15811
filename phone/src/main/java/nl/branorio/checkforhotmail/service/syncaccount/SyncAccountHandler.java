package nl.branorio.checkforhotmail.service.syncaccount;

import android.content.Intent;

/**
 * Hands the contacts update broadcasts (ContactsUIUpdateReceiver) to the observers of
 * SyncAccountObservable.
 */
public class SyncAccountHandler {

    private static SyncAccountHandler instance;

    public static synchronized SyncAccountHandler getInstance() {
        if (instance == null) {
            instance = new SyncAccountHandler();
        }
        return instance;
    }

    public void handleIntent(Intent intent) {
        SyncAccountObservable.getInstance().notifyChanged(intent);
    }
}
