package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Writes one data item for the watch: its JSON under "data" at "/wear/" + path (the watch's
 * utils.Get*Action readers read it there). A time stamp makes every write a change.
 */
abstract class WearRequest extends WearApiClientTask {

    WearRequest(Context context) {
        super(context);
    }

    protected abstract String getPath();

    protected abstract String getData();

    /** Called once the item is written. */
    protected void onSent() {
    }

    @Override
    public void onConnected(Bundle bundle) {
        PutDataMapRequest request = PutDataMapRequest.create("/wear/" + getPath());
        request.getDataMap().putString("data", getData());
        request.getDataMap().putLong("time", System.currentTimeMillis());
        Wearable.DataApi.putDataItem(googleApiClient, request.setUrgent().asPutDataRequest())
                .setResultCallback(result -> {
                    Log.e("WearRequest", getPath() + " " + result.getStatus());
                    onSent();
                    googleApiClient.disconnect();
                });
    }
}
