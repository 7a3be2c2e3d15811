/*
 * Reads the data items shared over the Wearable Data Layer and writes them to the log. A tap
 * handler creates a `GetData` helper that builds a `GoogleApiClient` for the Wearable API,
 * registers itself for the connection callbacks and connects. Once connected, it requests every
 * data item in one asynchronous call, logs the count and each item's URI and `DataMap`, then
 * releases the buffer and disconnects.
 */
package nl.branorio.checkforhotmail;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a new `GetData` with its own client, so repeated taps run independent
     * fetches; the `View` argument is not read.
     */
    public void getData(View v) {
        new GetData(this).execute();
    }

    class GetData implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {

        private GoogleApiClient mGoogleApiClient;

        public GetData(Context context) {
            // Building the client does not connect it; nothing reaches the Data Layer until
            // `execute` runs.
            mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        }

        /**
         * Callbacks are registered before `connect()` so that `onConnected` or
         * `onConnectionFailed` are delivered to this object.
         */
        public void execute() {
            mGoogleApiClient.registerConnectionCallbacks(this);
            mGoogleApiClient.registerConnectionFailedListener(this);
            mGoogleApiClient.connect();
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Uri uri = new Uri.Builder().scheme("wear").path("/wear/replies").build();

            // With no URI filter, `getDataItems` returns all data items visible to this node,
            // delivered later to the callback as one buffer.
            Wearable.DataApi.getDataItems(mGoogleApiClient)
                            .setResultCallback(new ResultCallback<DataItemBuffer>() {
                                @Override
                                public void onResult(@NonNull DataItemBuffer dataItems) {
                                    Log.e("GetData", "" + dataItems.getCount());
                                    for (DataItem dataItem : dataItems) {
                                        DataMapItem map = DataMapItem.fromDataItem(dataItem);
                                        DataMap data = map.getDataMap();

                                        Log.e("Item", map.getUri() + " " + data);
                                    }

                                    // The buffer is released before disconnecting, ending this
                                    // instance's client after a single fetch.
                                    dataItems.release();
                                    mGoogleApiClient.disconnect();
                                }
                            });
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Only logs the cause code; there is no retry, so the fetch simply waits for a
            // reconnect.
            Log.e("SyncData", "onConnectionSuspended " + i);
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e("SyncData", "onConnectionFailed " + connectionResult);
        }

        @Override
        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
            // Logs the result and disconnects the client.
            Log.e("SyncData", "onResult " + dataItemResult);
            mGoogleApiClient.disconnect();
        }
    }
}
