package nl.branorio.checkforhotmail.service.syncaccount;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import nl.branorio.checkforhotmail.service.SyncDataService;

/**
 * The system's contacts sync for the app's account: it reads the device contacts into the local
 * contacts.
 */
public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    public ContactsSyncAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        SyncDataService.syncContactsLocal(getContext());
    }
}
