package nl.branorio.checkforhotmail.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.sync.SyncStateManager;

/**
 * Watches the device's contacts: every change reads them again into the local contacts.
 */
public class ContactObserver extends ContentObserver {
    private final Context context;

    public ContactObserver(Context context, Handler handler) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    /**
     * The device's contacts ("local_id") are imported once; a change clears that mark, so that
     * they are read again.
     */
    @Override
    public void onChange(boolean selfChange) {
        SyncStateManager.resetContactSync("local_id");
        SyncDataService.syncContactsLocal(context);
    }
}
