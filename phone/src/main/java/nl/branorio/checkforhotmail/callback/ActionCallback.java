package nl.branorio.checkforhotmail.callback;

import android.app.Dialog;

/**
 * Answer of a dialog: onAction when it is confirmed, onCancel when it is dismissed. T is the data
 * the dialog was opened with, R what it produced.
 */
public interface ActionCallback<T, R> {

    void onAction(int action, R result, T data, Dialog dialog);

    void onCancel(int action, R result, T data, Dialog dialog);
}
