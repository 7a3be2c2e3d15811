package nl.branorio.checkforhotmail.module.event;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Callbacks of the event popups.
 */
public class EventPopupCallbacks {

    /**
     * PopupChangeTimeEvent reports each new range (int timestamps) with the account emails, and
     * the views in which the listener shows who is busy then.
     */
    public interface EventTimeChangeListener {
        void onTimeChanged(List<String> emails, int startSec, int endSec, TextView emptyView, ProgressBar pbLoading);
    }
}
