// Stand-in for the Cat logging library (net.vrallev.android:cat): a logger whose tag is asked for when it prints.
package net.vrallev.android.cat.instance;

import android.util.Log;

import net.vrallev.android.cat.CatLog;

public abstract class CatLazy extends CatLog {

    public String getTag() {
        return "Cat";
    }

    @Override
    protected void println(int priority, String message, Throwable t) {
        Log.println(priority, getTag(), t == null ? message : message + '\n' + Log.getStackTraceString(t));
    }
}
