package nl.branorio.checkforhotmail.listener;

import android.view.View;

/**
 * Listener of element.CustomEditText: onClick on every touch of the field, onClear when the
 * clear icon is tapped.
 */
public interface ClearButtonListener {

    void onClear();

    void onClick(View view);
}
