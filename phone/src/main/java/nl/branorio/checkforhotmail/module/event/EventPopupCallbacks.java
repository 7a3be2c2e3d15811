package nl.branorio.checkforhotmail.module.event;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Callbacks of the event time popup (PopupChangeTimeEvent).
 */
public interface EventPopupCallbacks {

    /**
     * Told the chosen range each time it changes, with the account addresses whose availability
     * to show, and the empty label and progress bar of the popup.
     */
    interface EventTimeChangeListener {
        void onTimeChanged(List<String> emails, int startTime, int endTime, TextView emptyView, ProgressBar progressBar);
    }
}
