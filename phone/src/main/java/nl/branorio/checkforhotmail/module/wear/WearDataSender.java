package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends a notification message (push, reminder, scheduled mail, dismiss) to the watch on
 * "/wear/notification", where the watch's WearServiceNotification takes it.
 */
class WearDataSender extends WearApiClientTask {
    static final String PATH = "/wear/notification";
    private final DataMap dataMap;

    WearDataSender(Context context, DataMap dataMap) {
        super(context);
        this.dataMap = dataMap;
    }

    void send() {
        execute();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(result -> {
            for (Node node : result.getNodes()) {
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), PATH, dataMap.toByteArray());
            }
            googleApiClient.disconnect();
        });
    }
}
