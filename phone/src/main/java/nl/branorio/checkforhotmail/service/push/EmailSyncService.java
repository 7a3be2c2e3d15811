package nl.branorio.checkforhotmail.service.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;

/**
 * A push told of new mail for an address: the matching account's folders are synced for the
 * changes since their last sync (the account's first full message sync is done by then).
 */
public class EmailSyncService extends IntentService {
    private static final String EXTRA_EMAIL = "extra_email";

    public EmailSyncService() {
        super("EmailSyncService");
    }

    public static void syncEmail(Context context, String email) {
        context.startService(new Intent(context, EmailSyncService.class).putExtra(EXTRA_EMAIL, email));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String email = intent == null ? null : intent.getStringExtra(EXTRA_EMAIL);
        AccountItem account = email == null ? null : AccountUtil.getAccountByEmail(email);
        if (account == null) {
            Log.e("EmailSyncService", "no account for " + email);
            return;
        }
        SyncDataService.queueFolderMessagesSync(this, account.getId(), null, false);
    }
}
