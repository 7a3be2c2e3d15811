package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Answers a watch command: the request's own fields with "success" go back on the path the command
 * came on, to every connected node.
 */
class WearActionResult extends WearApiClientTask {
    private final String path;
    private final DataMap dataMap;

    WearActionResult(Context context, String path, DataMap dataMap) {
        super(context);
        this.path = path;
        this.dataMap = dataMap;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(result -> {
            for (Node node : result.getNodes()) {
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, dataMap.toByteArray());
            }
            googleApiClient.disconnect();
        });
    }
}
