// Stand-in for the Cat logging library (net.vrallev.android:cat): its static logger.
package net.vrallev.android.cat;

import android.util.Log;

public final class Cat {

    private Cat() {
    }

    public static void e(String message) {
        Log.e("Cat", message);
    }
}
