package nl.branorio.checkforhotmail.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.UUID;

/**
 * Sends a command to the phone (its WearService dispatches on "action"): a message with the DataMap
 * {action, data, requestId} to each connected node. The phone answers on the same path with the
 * request fields and "success".
 */
public class SendMessage extends WearClientAction {
    public static final String PATH = "/wear/action";

    private final Payload mPayload;

    public SendMessage(Context context, Payload payload) {
        super(context);
        mPayload = payload;
    }

    @Override
    public void onConnected(Bundle bundle) {
        final DataMap dataMap = new DataMap();
        dataMap.putString("action", mPayload.action);
        dataMap.putString("data", mPayload.data);
        dataMap.putString("requestId", mPayload.requestId);
        sendToConnectedNodes(PATH, dataMap);
    }

    void sendToConnectedNodes(final String path, final DataMap dataMap) {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(result -> {
            for (Node node : result.getNodes()) {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, dataMap.toByteArray())
                        .setResultCallback(sent -> Log.e("SendMessage", path + " " + node.getId() + " " + sent.getStatus()));
            }
            disconnect();
        });
    }

    /**
     * One command: the action the phone handles, its data (a message id, an account id or a JSON
     * object), and a request id that the watch keeps until the phone confirms.
     */
    public static class Payload {
        public final String action;
        public final String data;
        public final String requestId;

        public Payload(String action, String data) {
            this.action = action;
            this.data = data;
            this.requestId = UUID.randomUUID().toString();
        }
    }
}
