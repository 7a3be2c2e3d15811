/*
 * Listens on the watch for Wearable data and message events. Changed data items are only unpacked
 * and their keys logged. Each incoming message is read as a DataMap, and it clears a pending
 * request record in PreferenceUtils when the request ids match.
 */
package nl.branorio.checkforhotmail;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Set;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;

public class WearService extends WearableListenerService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        Log.e("Service", "onDataChanged " + dataEvents.getCount());
        // For each changed item, a missing "action" is replaced by an empty string so the switch
        // never receives null, and every key and value is logged.
        for (DataEvent event : dataEvents) {
            Log.e("Item", event.getType() + " " + event.getDataItem());

            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                DataMapItem map = DataMapItem.fromDataItem(item);
                DataMap data = map.getDataMap();

                String action = data.getString("action");
                if (action == null) {
                    action = "";
                }

                switch (action) {
                    default: {
                        Set<String> keys = data.keySet();
                        for (String key : keys) {
                            Log.e("Item", key + " " + data.get(key));
                        }
                    }
                }
            }

            if (event.getType() == DataEvent.TYPE_DELETED) {

            }
        }

        // Frees the event buffer after the loop has read every event from it.
        dataEvents.release();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        byte[] bytes = messageEvent.getData();
        DataMap map = DataMap.fromByteArray(bytes);

        String action = map.getString("action");
        String requestId = map.getString("requestId");
        String messageId = map.getString("data");
        // The "success" flag is only logged; the record below is cleared whether the answer
        // reports success or not.
        boolean complete = map.getBoolean("success");

        Log.e("onMessageReceived", "complete " + requestId + " " + complete);
        // Drop the pending request once the phone has answered it
        String pendingRequestId = PreferenceUtils.getString(action + "-" + messageId, "");
        // The record is keyed "action-data", so action "read" with data "42" gives "read-42". It
        // is removed only while it still holds this requestId, so a different request stored under
        // the same key stays. A null requestId never matches, because the stored value defaults to
        // "".
        if (pendingRequestId.equals(requestId)) {
            PreferenceUtils.remove(action + "-" + messageId);
        }
    }

}
