// Stand-in for a ringtone picker dialog library (not served; its package is shrunk in the code).
// It lists the device's tones of the asked types through RingtoneManager, optionally with a
// "Default" entry, and hands the chosen tone's name and Uri to the listener. It lists no "Silent"
// entry: Silent has no tone Uri, and the one caller (SettingActivity.saveRingtone) takes only a tone.
package com.e.a;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class RingtonePickerDialog extends DialogFragment {

    private static final String TAG = "RingtonePickerDialog";

    public interface RingtonePickerListener {
        void onRingtoneSelected(String ringtoneName, Uri ringtoneUri);
    }

    private final List<String> names = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private int titleRes;
    private int checked = -1;
    private RingtonePickerListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without its builder: nothing to show.
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setSingleChoiceItems(names.toArray(new String[0]), checked,
                (dialog, which) -> checked = which);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (checked >= 0 && listener != null) {
                listener.onRingtoneSelected(names.get(checked), uris.get(checked));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    public static class Builder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private Uri currentUri;
        private boolean showDefault;
        private int types;
        private int titleRes;
        private RingtonePickerListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        /** The tone that is checked when the list opens. */
        public Builder a(Uri currentUri) {
            this.currentUri = currentUri;
            return this;
        }

        /** Lists a "Default" entry with the default tone of the first asked type. */
        public Builder a(boolean showDefault) {
            this.showDefault = showDefault;
            return this;
        }

        /** Asks for a "Silent" entry. It has no tone Uri, which the caller can't take, so none is listed. */
        public Builder b(boolean showSilent) {
            return this;
        }

        /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM; may be called more than once. */
        public Builder addRingtoneType(int type) {
            this.types |= type;
            return this;
        }

        /** The dialog's title. */
        public Builder a(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder a(RingtonePickerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the list and shows the dialog. */
        public void a() {
            RingtonePickerDialog dialog = new RingtonePickerDialog();
            dialog.titleRes = titleRes;
            dialog.listener = listener;
            if (showDefault) {
                Uri uri = RingtoneManager.getDefaultUri(firstType());
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                dialog.add(ringtone != null ? ringtone.getTitle(context) : "Default", uri);
            }
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(types);
            Cursor cursor = manager.getCursor();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dialog.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                            manager.getRingtoneUri(cursor.getPosition()));
                }
                cursor.close();
            }
            dialog.checked = dialog.uris.indexOf(currentUri);
            dialog.show(fragmentManager, TAG);
        }

        private int firstType() {
            return Integer.lowestOneBit(types);
        }
    }

    private void add(String name, Uri uri) {
        names.add(name);
        uris.add(uri);
    }
}
