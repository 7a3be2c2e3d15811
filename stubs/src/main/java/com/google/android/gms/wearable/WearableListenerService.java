package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Wearable WearableListenerService (part of the Wearable connection stand-in). Play
 * services binds the real one; here the in-memory data layer starts the service with an intent that
 * carries the data change or message (WearableStandIn.deliverMessage / deliverDataChanged), and
 * onStartCommand hands it to onDataChanged or onMessageReceived.
 */
public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (WearableStandIn.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
                    && intent.hasExtra(WearableStandIn.EXTRA_PATH)) {
                onMessageReceived(WearableStandIn.messageFrom(intent));
            } else if (WearableStandIn.ACTION_DATA_CHANGED.equals(intent.getAction())
                    && intent.hasExtra(WearableStandIn.EXTRA_PATH)) {
                onDataChanged(WearableStandIn.dataEventsFrom(intent));
            }
        }
        return START_NOT_STICKY;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
