// Stand-in for the Cat logging library (net.vrallev.android:cat), through which android-job logs; it is not
// served. Messages go to android.util.Log under the logger's tag.
package net.vrallev.android.cat;

import android.util.Log;

public abstract class CatLog {

    public void d(String message) {
        println(Log.DEBUG, message, null);
    }

    public void d(String format, Object... args) {
        println(Log.DEBUG, String.format(format, args), null);
    }

    public void i(String message) {
        println(Log.INFO, message, null);
    }

    public void i(String format, Object... args) {
        println(Log.INFO, String.format(format, args), null);
    }

    public void w(String message) {
        println(Log.WARN, message, null);
    }

    public void w(String format, Object... args) {
        println(Log.WARN, String.format(format, args), null);
    }

    public void e(String message) {
        println(Log.ERROR, message, null);
    }

    public void e(String format, Object... args) {
        println(Log.ERROR, String.format(format, args), null);
    }

    public void e(Throwable t) {
        println(Log.ERROR, String.valueOf(t.getMessage()), t);
    }

    public void e(Throwable t, String format, Object... args) {
        println(Log.ERROR, String.format(format, args), t);
    }

    protected abstract void println(int priority, String message, Throwable t);
}
