package nl.branorio.checkforhotmail.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import nl.branorio.checkforhotmail.service.SyncDataService;

/**
 * Watches the device's contacts: every change reads them again into the local contacts.
 */
public class ContactObserver extends ContentObserver {
    private final Context context;

    public ContactObserver(Context context, Handler handler) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        SyncDataService.syncContactsLocal(context);
    }
}
