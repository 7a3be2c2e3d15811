package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * One piece of work on the wearable data layer: execute() connects a client, and the subclass does
 * its work in onConnected and disconnects when it is done.
 */
abstract class WearApiClientTask implements GoogleApiClient.ConnectionCallbacks {
    final GoogleApiClient googleApiClient;

    WearApiClientTask(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        googleApiClient.registerConnectionCallbacks(this);
    }

    public void execute() {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
