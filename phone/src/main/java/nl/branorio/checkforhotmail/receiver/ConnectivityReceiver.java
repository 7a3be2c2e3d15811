package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * Registered by AmosApplication for CONNECTIVITY_ACTION. Tells the open screens whether the device
 * is online, through the local broadcast that mvp.BaseActivity handles as network.change (the
 * same intent BaseActivity.createBroadcastIntent builds, made here so that the Application does
 * not depend on the screens). lastChange holds when connectivity last changed (AmosApplication
 * stamps the start).
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static long lastChange;

    /**
     * The sticky broadcast delivered at registration reports the state at start, not a change,
     * so it is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        lastChange = System.currentTimeMillis();
        boolean isOnline = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Intent action = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        action.putExtra(Constant.getFilterKey(), "com.alphamailapps.connectmailforoutlook.network.change");
        action.putExtra(Constant.getNetworkStateKey(), isOnline);
        LocalBroadcastManager.getInstance(context).sendBroadcast(action);
    }
}
