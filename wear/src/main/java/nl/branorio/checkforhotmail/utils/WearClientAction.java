package nl.branorio.checkforhotmail.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * One request to the phone over the Wearable data layer: execute() connects a client, and the
 * subclass does its work in onConnected and calls disconnect() when done.
 */
abstract class WearClientAction implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    protected final Context mContext;
    protected final GoogleApiClient mGoogleApiClient;

    WearClientAction(Context context) {
        mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
    }

    public void execute() {
        mGoogleApiClient.registerConnectionCallbacks(this);
        mGoogleApiClient.registerConnectionFailedListener(this);
        mGoogleApiClient.connect();
    }

    protected void disconnect() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(getClass().getSimpleName(), "onConnectionSuspended " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(getClass().getSimpleName(), "onConnectionFailed " + connectionResult);
    }
}
