package nl.branorio.checkforhotmail.custom;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * A Snackbar with a duration in milliseconds and a callback that is told, with the Snackbar
 * dismiss codes (e.g. 2 = timeout, 4 = replaced by the next one), how it went away.
 */
public class CustomSnackbar {

    private final Snackbar snackbar;

    private CustomSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static CustomSnackbar make(View parent, int duration) {
        return new CustomSnackbar(Snackbar.make(parent, "", duration));
    }

    public CustomSnackbar setText(CharSequence text) {
        snackbar.setText(text);
        return this;
    }

    public CustomSnackbar setAction(CharSequence text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
        return this;
    }

    public CustomSnackbar setCallback(final Callback callback) {
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                callback.onDismissed(CustomSnackbar.this, event);
            }
        });
        return this;
    }

    public void show() {
        snackbar.show();
    }

    public static abstract class Callback {

        public void onDismissed(CustomSnackbar bar, int event) {
        }
    }
}
