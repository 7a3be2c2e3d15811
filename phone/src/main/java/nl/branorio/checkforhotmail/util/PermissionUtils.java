package nl.branorio.checkforhotmail.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: the check, the request (whose answer reaches the callback through the
 * activity's onRequestPermissionsResult) and the callbacks.
 */
public class PermissionUtils {

    /** The answer to a permission request. */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** A callback that only acts when the permission is granted. */
    public abstract static class PermissionGrantedCallback implements PermissionCallback {
        @Override
        public void onDenied() {
        }
    }

    /** A screen that asks for a permission before it works with files. */
    public interface FileActionListener {
        void requestPermission(String permission, PermissionCallback callback);
    }

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Granted already: the callback is told at once; else the system asks the user. */
    public static void requestPermission(Activity activity, String permission, int requestCode, PermissionCallback callback) {
        if (hasPermission(activity, permission)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
