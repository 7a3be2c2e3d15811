package nl.branorio.checkforhotmail.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

/**
 * Sends a notification reply (the dismiss of a watch notification, with its id and, for an event
 * reminder, type 10 and the event extras) to the phone's WearServiceNotification.
 */
public class SendMessageNotification extends SendMessage {
    public static final String PATH = "/wear/notification";

    private final DataMap mDataMap;

    public SendMessageNotification(Context context, DataMap dataMap) {
        super(context, null);
        mDataMap = dataMap;
    }

    @Override
    public void onConnected(Bundle bundle) {
        sendToConnectedNodes(PATH, mDataMap);
    }
}
