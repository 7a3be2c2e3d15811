package nl.branorio.checkforhotmail.service.syncaccount;

import android.content.Intent;

/**
 * Hands a sync-account broadcast on to the observers of SyncAccountObservable.
 */
public class SyncAccountHandler {
    private static final SyncAccountHandler INSTANCE = new SyncAccountHandler();

    public static SyncAccountHandler getInstance() {
        return INSTANCE;
    }

    public void handleIntent(Intent intent) {
        SyncAccountObservable.getInstance().changed(intent);
    }
}
