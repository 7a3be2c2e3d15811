/*
 * Tells whether the device has a connected active network, using the Context held by
 * ContextHolder.
 */
package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, for code that has no Context at hand.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        Context context = ContextHolder.get();
        // Reports offline when no Context is held yet.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, so also offline.
        return info != null && info.isConnected();
    }
}
