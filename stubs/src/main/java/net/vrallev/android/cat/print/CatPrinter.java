// Stand-in for the Cat logging library (net.vrallev.android:cat): an extra output for log lines.
package net.vrallev.android.cat.print;

public interface CatPrinter {

    void println(int priority, String tag, String message, Throwable t);
}
