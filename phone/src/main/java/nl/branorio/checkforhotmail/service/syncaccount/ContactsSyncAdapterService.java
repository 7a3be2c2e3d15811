/*
 * Bound service that gives the sync framework one contacts sync adapter shared by the whole
 * process. onCreate creates it once, and onBind returns its binder.
 */
package nl.branorio.checkforhotmail.service.syncaccount;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ContactsSyncAdapterService extends Service {

    private static ContactsSyncAdapter syncAdapter = null;

    private static final Object lock = new Object();

    @Override
    public void onCreate() {

        // The lock stops concurrent onCreate calls from building two adapters. The application
        // context keeps the static adapter from holding this service.
        synchronized (lock) {
            if(syncAdapter == null) {
                syncAdapter = new ContactsSyncAdapter(getApplicationContext());
            }
        }

    }

    /*
     * Get the object that allows external processes
     * to call onPerformSync().
     */
    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
