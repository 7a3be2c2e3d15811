/*
 * Keeps a ContactObserver registered on the device contacts for as long as the service lives:
 * onCreate registers it for the contacts URI and every URI below it, and onDestroy unregisters it.
 */
package nl.branorio.checkforhotmail.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import nl.branorio.checkforhotmail.observer.ContactObserver;

public class ListenerChangeLocalContactService extends Service {

  private IBinder binder = new ContactBinder();

  private ContactObserver contactObserver;

  /**
   * Has no methods; a client that binds only keeps the service alive.
   */
  public class ContactBinder extends Binder {
  }

  public static void start(Context context) {
    context.startService(new Intent(context, ListenerChangeLocalContactService.class));
  }

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override public void onCreate() {
    super.onCreate();
    // The Handler is created on the thread that runs onCreate, which is the main thread, so change
    // callbacks are posted there.
    contactObserver = new ContactObserver(this,new Handler());
    getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,true,contactObserver);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onDestroy() {
    if (contactObserver != null) {
      getContentResolver().unregisterContentObserver(contactObserver);
      contactObserver = null;
    }
    super.onDestroy();
  }
}
