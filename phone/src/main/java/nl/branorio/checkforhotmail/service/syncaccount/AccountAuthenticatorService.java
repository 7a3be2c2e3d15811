/*
 * Bound service that gives the system this app's account authenticator and, when GET_ACCOUNTS is
 * granted, watches device account changes. onBind returns the authenticator's binder only for the
 * authenticator action. The authenticator is created lazily and kept in a static field, so every
 * instance of the service in the process shares it. The listener registered in onCreate stores the
 * first account list it receives. On each later update it logs the names of this app's accounts
 * that are missing from that first list.
 */
package nl.branorio.checkforhotmail.service.syncaccount;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;

public class AccountAuthenticatorService extends Service implements OnAccountsUpdateListener {

    /**
     * Static, so one authenticator is reused across service instances; it is created on the first
     * bind for the authenticator action.
     */
    private static AccountAuthenticator authenticator = null;
    private AccountManager accountManager;
    /**
     * Baseline from the first update and never replaced, so each later update is compared with
     * that first list, not with the previous one.
     */
    private Account[] knownAccounts;


    /**
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Any other action returns null, so that bind gets no interface.
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
            ret = getAuthenticator().getIBinder();
        }
        return ret;
    }

    private AccountAuthenticator getAuthenticator() {
        if (authenticator == null) {
            authenticator = new AccountAuthenticator(this);
        }
        return authenticator;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        accountManager = AccountManager.get(this);
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            // The final true makes AccountManager call onAccountsUpdated at once with the current
            // accounts, which fills knownAccounts. The new Handler delivers callbacks on the
            // thread that runs onCreate.
            accountManager.addOnAccountsUpdatedListener(this, new Handler(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so AccountManager stops calling back into this destroyed instance.
        accountManager.removeOnAccountsUpdatedListener(this);
    }

    /**
     * Called by AccountManager when an account in Settings is changed.
     *
     * @param accounts the current accounts
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Log accounts of this app's type that are missing from the list seen on the first update.
        if (knownAccounts == null) {
            knownAccounts = accounts;
        } else {
            for (Account previouslyKnown : knownAccounts) {
                boolean found = false;
                for (Account nowKnown : accounts) {
                    if (nowKnown.equals(previouslyKnown)) {
                        found = true;
                        break;
                    }
                }
                // Reports only missing accounts of this app's account type. For example, if the
                // baseline held one account of this type and one of another type, and both are now
                // gone, only the first is logged.
                if (!found && previouslyKnown.type.equals(getString(R.string.ACCOUNT_TYPE))) {
                    Log.i("onAccountsUpdated: ", previouslyKnown.name);
                }
            }
        }
    }
}
