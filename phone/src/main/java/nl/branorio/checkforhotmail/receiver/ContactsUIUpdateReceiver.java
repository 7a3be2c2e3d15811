/*
 * Passes every received broadcast intent, unchanged and unchecked, to the shared
 * SyncAccountHandler instance, which decides what the update means.
 */
package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.branorio.checkforhotmail.service.syncaccount.SyncAccountHandler;

public class ContactsUIUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncAccountHandler.getInstance().handleIntent(intent);
    }
}
